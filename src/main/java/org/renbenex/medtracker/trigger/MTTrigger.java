/*
 * Decides whether a configured action should fire: each trigger answers shouldTrigger from the
 * current app state plus stored data such as usage counts, preferences, database readings and
 * account details. A compound trigger built by Builder requires every sub-trigger in an ordered
 * list to pass. The compound's private constructor turns each optional threshold set on the
 * builder into a sub-trigger and gives every sub-trigger the compound's ID. It always appends a
 * repeat-limit check whose history lookups are keyed by that ID. Sub-triggers report listener IDs,
 * which the compound merges without duplicates, and the compareCondition overloads hold the shared
 * comparison rules.
 */
package org.renbenex.medtracker.trigger;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.trigger.MTTriggerManager.MTTriggerAgeCondition;
import org.renbenex.medtracker.trigger.MTTriggerManager.MTTriggerManagerAppState;
import org.renbenex.medtracker.trigger.MTTriggerManager.MTTriggerUserDataCondition;
import org.renbenex.medtracker.trigger.MTTriggerManager.TriggerComparisonType;
import org.renbenex.medtracker.trigger.MTTriggerManager.TriggerScreenIDs;
import org.renbenex.medtracker.util.IAEDataUtil;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * A pre-defined condition together with the runnable that is associated with it
 * 
 */
public abstract class MTTrigger {
	/**
	 * Action run when the trigger passes; compound triggers take it from Builder, while the list
	 * constructor leaves it null until setRunnable is called.
	 */
	private MTTriggerRunnable mRunnable;
	/**
	 * Identifier used by the repeat check to look up this trigger's firing history; compound
	 * construction copies its own ID into every sub-trigger, so all of them share one history.
	 */
	public String mTriggerID;
	
	/**
	 * @return			runnable associated with this trigger
	 */
	public MTTriggerRunnable getRunnable() {
		return mRunnable;
	}
	
	/**
	 * Sets the runnable associated with this trigger
	 * @param mRunnable
	 */
	public void setRunnable(MTTriggerRunnable mRunnable) {
		this.mRunnable = mRunnable;
	}
	
	/**
	 * Should we trigger the action associated with this trigger?
	 * @param currentAppState 	values that are associated with app state
	 * @return					true if the conditions of this trigger are met
	 */
	public abstract boolean shouldTrigger(MTTriggerManagerAppState currentAppState);

	/**
	 * @return 		list of listener IDs this trigger depends on (may be null)
	 */
	public abstract List<String> triggerIDListener();
	
	
	/**
	 * Compares userValue against conditionValue using the given comparison
	 */
	public static boolean compareCondition(TriggerComparisonType comparison, int conditionValue, int userValue) {
		// Starts true and is cleared by whichever branch fails. For example, LESS_THAN with
		// condition 18 gives true for user 17 and false for user 18, since an equal value is not
		// strictly less.
		boolean result = true;
		
		if (comparison.equals(TriggerComparisonType.EQUAL)) {
			if (conditionValue != userValue) {
				result = false;
			}
		}
		else if (comparison.equals(TriggerComparisonType.LESS_THAN)) {
			if (userValue >= conditionValue) {
				result = false;
			}
		}
		else if (comparison.equals(TriggerComparisonType.GREATER_THAN)) {
			if (userValue <= conditionValue) {
				result = false;
			}
		}
		else if (comparison.equals(TriggerComparisonType.NOT_EQUAL)) {			
			 if (conditionValue == userValue) {
				result = false;
			 }
		}
		else {
			// Any other comparison type fails the check rather than passing it silently.
			MTDebug.log("Trigger: unknown comparison type " + comparison);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Compares userValue against conditionValue using the given comparison
	 */
	public static boolean compareCondition(TriggerComparisonType comparison, float conditionValue, float userValue) {
		boolean result = true;
		
		if (comparison.equals(TriggerComparisonType.EQUAL)) {
			if (conditionValue != userValue) {
				result = false;
			}
		}
		else if (comparison.equals(TriggerComparisonType.LESS_THAN)) {
			// Written as a negated strict comparison, so a NaN user value fails LESS_THAN and
			// GREATER_THAN, as it also fails EQUAL because NaN never equals itself.
			if (!(userValue < conditionValue)) {
				result = false;
			}
		}
		else if (comparison.equals(TriggerComparisonType.GREATER_THAN)) {
			if (!(userValue > conditionValue)) {
				result = false;
			}
		}
		else if (comparison.equals(TriggerComparisonType.NOT_EQUAL)) {
			 if (conditionValue == userValue) {
				result = false;
			 }
		}
		else {
			MTDebug.log("Trigger: unknown comparison type " + comparison);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Compares userValue against conditionValue; only EQUAL and NOT_EQUAL are supported
	 */
	public static boolean compareCondition(TriggerComparisonType comparison, String conditionValue, String userValue) {
		// Starts false, so only the two supported comparisons can pass; conditionValue must be
		// non-null because equals is called on it, while a null userValue makes EQUAL false and
		// NOT_EQUAL true.
		boolean result = false;
		
		if (comparison.equals(TriggerComparisonType.EQUAL)) {
			result = conditionValue.equals(userValue);
		}
		else if (comparison.equals(TriggerComparisonType.NOT_EQUAL)) {
			 if (!conditionValue.equals(userValue)) {
				result = true;
			 }
		}
		else {
			MTDebug.log("Trigger: unknown comparison type " + comparison);
		}
		
		return result;
	}
	
	/******************************************************
	 * Generic Triggers to be Reused by Other MTTriggers
	 ******************************************************/
	
	/**
	 * Check against health data
	 */
	public static class MTUserDataTrigger extends MTTrigger {
		/**
		 * Field name, comparison type and expected value, with the value kept as a string and
		 * parsed according to the field's data type.
		 */
		MTTriggerUserDataCondition condition;
		
		public MTUserDataTrigger(MTTriggerUserDataCondition condition) {
			super();
			this.condition = condition;
		}

		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			boolean result = false;
			// Only the most recent stored reading for the field is compared.
			MTHealthData data = DBQuery.queryLatest(condition.getFieldName());
			
			if (data == null) {
				// With no reading stored, the check passes only when the condition's value is
				// empty; any other condition fails.
				if (condition.getValue().isEmpty()) {
					result = true;
				}
			}
			else {
				// The data definition for the field picks which overload to use; the condition
				// string is parsed with Integer.valueOf or Float.valueOf, which throw
				// NumberFormatException when it does not parse.
				String type = MHDataDefManager.getInstance().getDataDefinitionByFieldId(condition.getFieldName()).getType();
				
				if ("integer".equals(type)) {
					int userValue = data.getValueAsInt();
					int conditionValue = Integer.valueOf(condition.getValue());
					
					result = compareCondition(condition.getComparisonType(), conditionValue, userValue);
				}
				else if ("float".equals(type)) {
					float userValue = data.getValueAsFloat();
					float conditionValue = Float.valueOf(condition.getValue());
					
					result = compareCondition(condition.getComparisonType(), conditionValue, userValue);
				}
				else if ("string".equals(type)) {
					String userValue = data.getValueAsStringValue();
					String conditionValue = condition.getValue();
					
					result = compareCondition(condition.getComparisonType(), conditionValue, userValue);
				}
				else {
					// An unrecognised type leaves result false, so the trigger does not pass.
					MTDebug.log("Trigger: unknown data type " + type);
				}
			}
			
			return result;
		}

		@Override
		public List<String> triggerIDListener() {
			return new ArrayList<String>();
		}
	}
	
	/**
	 * Checks against the user's birthday (may not exist)
	 *
	 */
	public static class MTAgeTrigger extends MTTrigger {
		MTTriggerAgeCondition ageCondition;
		
		public MTAgeTrigger(MTTriggerAgeCondition ageCondition) {
			super();
			this.ageCondition = ageCondition;
		}
		
		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			boolean result;
			
			MTHealthData birthDayData = DBQuery.getBirthdayData();
			
			// With no birthday stored the age cannot be computed, so the trigger never passes.
			if (birthDayData == null) {
				result = false;
			}
			else {
				Date birthday = birthDayData.getValueAsDate();
				// Age is measured from the stored birthday to the moment of the check, then
				// compared as userValue against the configured age.
				int age = MTDateUtil.getAge(birthday, new Date());
				TriggerComparisonType comparison = ageCondition.getComparionType();
				int ageCheck = ageCondition.getAge();
				
				result = compareCondition(comparison, ageCheck, age);
			}
			
			return result;
		}

		@Override
		public List<String> triggerIDListener() {
			return new ArrayList<String>();
		}
	}
	
	/**
	 * Checks against a specific Date
	 */
	public static class MTTimeCheckTrigger extends MTTrigger {
		private Date mNotifyDate;
		
		public MTTimeCheckTrigger(Date date) {
			mNotifyDate = date;
		}

		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			// Strictly after: the check fails at exactly the configured instant and passes from
			// the next millisecond on.
			return new Date().after(mNotifyDate);
		}

		@Override
		public List<String> triggerIDListener() {
			return new ArrayList<String>();
		}
		
		@Override
		public String toString() {
			DateFormat df = MTViewUtil.getTimeDateFormatter(DateFormat.LONG, DateFormat.LONG);
			String description = "To be triggered after this time " + df.format(mNotifyDate);
			
			return description;
		}
	}
	
	public static class MTSSHomeHistoricTrigger extends MTTrigger {
		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			
			// Reads the screen title from the shared manager's state instead of currentAppState,
			// matching it case-insensitively against the localized home-category string, and also
			// requires a positive stored data range.
			return MTTriggerManager.getSharedManager().mState.mScreenTitle.equalsIgnoreCase(MTValues.getString(R.string.Android_Category_home)) && MTPreferenceUtil.getSSHomeDataRange() > 0;
		}
	
		@Override
		public List<String> triggerIDListener() {
			// Returns null instead of an empty list; compound initialisation skips null listener
			// lists.
			return null;
		}
	}
	
	/**
	 * Checks if we should continue calling shouldTrigger() or should "not pass".
	 * 
	 * Does this by querying the TriggerManager for the trigger's history.
	 * Passes if #timesTriggered <= #triggerCountThreshold
	 * && #Launches Since Last Triggered > triggerRepeatNumArgument (or no launch recorded / no threshold)
	 * && #Screens Since Last Triggered > triggerRepeateScreenViewInterval (or no screen view recorded / no threshold)
	 * && #Milliseconds Since Last Triggered > triggerRepeatTimeInterval (or no threshold)
	 * 
	 */
	public static class MTRepeatTrigger extends MTTrigger {
		/**
		 * Default of 1 is always replaced by the constructor argument; Builder passes 0 unless
		 * setRepeatCount is called.
		 */
		private int mRepeatCount = 1;
		private int mAppLaunchRepeatNumber = 0;
		private long mAppLaunchRepeatTimeInterval = 0;
		private int mScreenViewRepeatInterval = 0;
		
		public MTRepeatTrigger(int repeatCount, int appLaunches, long timeInterval, int screenViewInterval) {
			mRepeatCount = repeatCount;
			mAppLaunchRepeatNumber = appLaunches;
			mAppLaunchRepeatTimeInterval = timeInterval;
			mScreenViewRepeatInterval = screenViewInterval;
		}
		
		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			// All four history values are fetched by mTriggerID, which the compound constructor
			// sets to the compound's own ID.
			int timesTriggered = MTTriggerManager.getSharedManager().getTriggersNumTriggered(mTriggerID);
			long lastAppLaunchTriggered = MTTriggerManager.getSharedManager().getTriggersAppLaunchNumber(mTriggerID);
			Date lastAppLaunchDate = MTTriggerManager.getSharedManager().getTriggersDate(mTriggerID);
			int lastScreenViewTriggered = MTTriggerManager.getSharedManager().getTriggersScreenViewNumber(mTriggerID);
			
			return shouldTrigger(timesTriggered, 
					lastAppLaunchTriggered, lastAppLaunchDate, MTPreferenceUtil.getUsageCount(), 
					lastScreenViewTriggered, currentAppState.mNumScreenViews,
					mRepeatCount,
					mAppLaunchRepeatNumber, mAppLaunchRepeatTimeInterval, mScreenViewRepeatInterval);
		}

		@Override
		public List<String> triggerIDListener() {
			return new ArrayList<String>();
		}
		
		protected static boolean shouldTrigger(int timesTriggered, long lastAppLaunchTriggered, Date lastAppLaunchDate, long currentUsageCount, 
				int lastScreenViewTriggered, int currentScreenViews,
				int triggerRepeatCountThreshold,
				int triggerRepeatNumberThreshold, long triggerRepeatTimeIntervalThreshold, int triggerRepeatScreenViewInterval) {
			
			boolean numTimesOK;
			// Passes while the recorded count is at most the threshold, so with the builder's
			// default of 0 the trigger can pass only while it has never fired.
			if (timesTriggered <= triggerRepeatCountThreshold) {
				numTimesOK = true;
			}
			else {
				numTimesOK = false;
			}
			
			// number of app launches since last triggered
			boolean launchesOK;
			// A zero last launch means none was recorded, and a zero threshold turns the check
			// off. Otherwise more than the threshold must have passed: last 5, current 9,
			// threshold 3 gives 4 > 3, which passes, while current 8 gives 3, which fails.
			if (lastAppLaunchTriggered == 0 || triggerRepeatNumberThreshold == 0 || ((currentUsageCount - lastAppLaunchTriggered) > triggerRepeatNumberThreshold)) {
				launchesOK = true;
			}
			else {
				launchesOK = false;
			}
			
			// time interval
			boolean timeIntervalOK;
			// Zero disables the interval check; otherwise the milliseconds since the recorded
			// trigger date must exceed the threshold, and lastAppLaunchDate is dereferenced only
			// in that case.
			if (triggerRepeatTimeIntervalThreshold == 0 || (new Date().getTime() - lastAppLaunchDate.getTime() > triggerRepeatTimeIntervalThreshold) ) {
				timeIntervalOK = true;
			}
			else {
				timeIntervalOK = false;
			}
			
			// screen views since last triggered
			boolean screenIntervalOK;
			// Same rule as launches but counted in screen views for this session's app state: a
			// zero last value or zero threshold passes, otherwise the difference must be strictly
			// greater.
			if (lastScreenViewTriggered == 0 || triggerRepeatScreenViewInterval == 0 || ((currentScreenViews - lastScreenViewTriggered) > triggerRepeatScreenViewInterval)) {
				screenIntervalOK = true;
			}
			else {
				screenIntervalOK = false;
			}
			
			// Every limit is computed before they are combined, so a failing count does not skip
			// the time check or its date access.
			return numTimesOK && launchesOK && timeIntervalOK && screenIntervalOK;
		}
		
		@Override
		public String toString() {
			String repeatStr = "At most, repeat " + mRepeatCount + " times";
			String appLaunchStr = "Repeat every " + mAppLaunchRepeatNumber + " app launches";
			String timeIntervalStr = "Repeat no more frequently than " + mAppLaunchRepeatTimeInterval + " miliseconds";
			String screenIntervalStr = "Repeat every " + mScreenViewRepeatInterval + " screen views";
			
			return repeatStr + "\n\r" + appLaunchStr + "\n\r" + timeIntervalStr + "\n\r" + screenIntervalStr;
		}
	}
	
	/**
	 * Passes once the current app version reaches mVersionCode, unless invalidated
	 * (it is invalidated when created before the first app launch was counted)
	 */
	public static class MTWhatsNewTrigger extends MTTrigger {
		/**
		 * Part of the preference key, so the invalidation flag is kept per version code and shared
		 * by every instance built with the same code.
		 */
		private int mVersionCode = -1;
		
		public MTWhatsNewTrigger(int versionCode) {
			super();
			mVersionCode = versionCode;
			
			// When no app launch has been counted yet, the flag is stored as soon as the trigger
			// is created; nothing here clears it, so that version code's trigger never passes
			// afterwards.
			if (MTPreferenceUtil.getUsageCount() < 1) {
				invalidateSelf();
			}
		}

		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			// Passes once the running version code reaches the configured one, provided the stored
			// flag is not set.
			return !getIsInvalidated() && mVersionCode <= currentAppState.mVersionCode;
		}
		
		@Override
		public List<String> triggerIDListener() {
			return new ArrayList<String>();
		}
		
		protected void invalidateSelf() {
			MTPreferenceUtil.setBooleanForKey(true, getInvalidatePreferenceKey());
		}
		
		protected boolean getIsInvalidated() {
			return MTPreferenceUtil.getBooleanForKey(getInvalidatePreferenceKey(), false);
		}
		
		protected String getInvalidatePreferenceKey() {
			// For version code 42 the key is WhatsNew_42_Invalidated.
			return "WhatsNew_" + mVersionCode + "_Invalidated";
		}
		
		@Override
		public String toString() {
			return "Whats new logic post app version: " + mVersionCode + " (" + (getIsInvalidated()?"invalidated":"valid") + ")";
		}
	}

	public static class MTAnonUserTrigger extends MTTrigger {
		private boolean mAnonRequired = false;

		public MTAnonUserTrigger(boolean anonymousAccount) {
			super();
			mAnonRequired = anonymousAccount;
		}
		
		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			// Fails when the account has no user; otherwise the user's anonymous flag must equal
			// the required value, so one class covers both the anonymous and the signed-in
			// requirement.
			return MTAccountManager.getInstance().getAccount().getUser() != null && (mAnonRequired == MTAccountManager.getInstance().getAccount().getUser().isAnonymous());
		}

		@Override
		public List<String> triggerIDListener() {
			return new ArrayList<String>();
		}
		
		@Override
		public String toString() {
			return "User is required to be: " + (mAnonRequired?"Anonymous":"*NOT* Anonymous");
		}
	}
	
	public static class MTScreenViewTrigger extends MTTrigger {
		/**
		 * Screens on which the trigger may fire, compared by identity; an empty array accepts any
		 * screen.
		 */
		private TriggerScreenIDs[] mScreenIDs;
		private int mMinimumNumScreenViews;
		
		public MTScreenViewTrigger(TriggerScreenIDs screenID) {
			this(new TriggerScreenIDs[] {screenID});
		}
		
		public MTScreenViewTrigger(TriggerScreenIDs[] screenIDs) {
			this(screenIDs, 0);
		}
		
		public MTScreenViewTrigger(TriggerScreenIDs[] screenIDs, int minimumScreenViews) {
			this.mScreenIDs = screenIDs;
			this.mMinimumNumScreenViews = minimumScreenViews;
		}
		
		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			boolean result = true;
			
			boolean minimumNumScreenViewsReached;
			// Strictly greater, so the default minimum of 0 still requires at least one screen
			// view; a minimum of 3 passes from the fourth view.
			if (currentAppState.mNumScreenViews > mMinimumNumScreenViews) {
				minimumNumScreenViewsReached = true;
			}
			else {
				minimumNumScreenViewsReached = false;
			}
			
			
			boolean acceptableScreen = checkScreenInList(currentAppState.mScreenID);
			
			if (!minimumNumScreenViewsReached || !acceptableScreen) {
				result = false;
			}
			
			return result;
		}
		
		// an empty screen list accepts every screen
		private boolean checkScreenInList(TriggerScreenIDs currentScreen) {
			boolean result = true;
			
			// Returns true on the first match; only a non-empty list that lacks the current screen
			// yields false.
			if (mScreenIDs.length != 0) {
				for (TriggerScreenIDs screenID : mScreenIDs) {
					if (screenID == currentScreen) {
						return result;
					}
				}
				
				result = false;
			}
			
			return result;
		}

		@Override
		public List<String> triggerIDListener() {
			// Registers for screen-view events so the trigger is re-evaluated as the user
			// navigates.
			return Arrays.asList("mttriggermanager_screen_view_listener");
		}
		
		@Override
		public String toString() {
			String minimumScreensStr = "Minimum screen views post launch: " + mMinimumNumScreenViews;
			String screensStr = "";
			for (TriggerScreenIDs screenID : mScreenIDs) {
				screensStr += (screenID.toString() + ", ");
			}
			String acceptableScreens = "Acceptable Screen views: " + screensStr;
			
			return minimumScreensStr + "\r\n" + acceptableScreens;
		}
	}
	
	public static class MTPregnancyWeekTrigger extends MTTrigger {
		private int mPregnancyWeek;
		
		public MTPregnancyWeekTrigger(int pregnancyWeek) {
			super();
			mPregnancyWeek = pregnancyWeek;
		}

		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			// Inclusive: passes from the configured week onward.
			return IAEDataUtil.getCurrentPregnancyWeek() >= mPregnancyWeek;
		}

		@Override
		public List<String> triggerIDListener() {
			return Arrays.asList("mttriggermanager_screen_view_listener");
		}
		
		@Override
		public String toString() {
			return "At least in pregnancy week: " + mPregnancyWeek;
		}
	}
	
	
	public static class MTDomainIDTrigger extends MTTrigger {
		private int[] mAcceptableDomainIDs;
		
		public MTDomainIDTrigger(int[] acceptableDomainIDs) {
			this.mAcceptableDomainIDs = acceptableDomainIDs;
		}
		
		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			boolean result = false;
			// Parses the active account's domain ID as an int, so a non-numeric ID throws
			// NumberFormatException; the loop then stops at the first matching acceptable ID.
			int activeDomainId = Integer.parseInt(MTAccountManager.getInstance().getAccount().getDomain().getId());
			
			for (int domainId : mAcceptableDomainIDs) {
				if (activeDomainId == domainId) {
					result = true;
					break;
				}
			}
			
			return result;
		}

		@Override
		public List<String> triggerIDListener() {
			return new ArrayList<String>();
		}
		
		@Override
		public String toString() {
			String commaSeparatedAcceptableDomains = "";
			for (int acceptableDomainID : mAcceptableDomainIDs) {
				commaSeparatedAcceptableDomains += (acceptableDomainID + ",");
			}
			
			return "Acceptable Domains: " + commaSeparatedAcceptableDomains;
		}
	}
	
	public static class MTAppLaunchCountTrigger extends MTTrigger {
		private int mAppLaunchThreshold;
		
		public MTAppLaunchCountTrigger(int appLaunchThreshold) {
			this.mAppLaunchThreshold = appLaunchThreshold;
		}
		
		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			// Inclusive count of recorded launches; a threshold of 3 passes on the third launch.
			return MTPreferenceUtil.getUsageCount() >= mAppLaunchThreshold;
		}

		@Override
		public List<String> triggerIDListener() {
			return new ArrayList<String>();
		}
		
		@Override
		public String toString() {
			return "App Launch Threshold: " + mAppLaunchThreshold;
		}
	}
	
	/**
	 * Serves only as a wrapper
	 * 
	 * Note: Condition order is important
	 *
	 */
	public static class MTCompoundTrigger extends MTTrigger {	
		/**
		 * Ordered list of checks; evaluation stops at the first failure, so later checks,
		 * including the database-backed age and user-data checks, are not run once an earlier one
		 * fails.
		 */
		protected List<MTTrigger> mSubTriggers;
		/**
		 * Union of the sub-triggers' listener IDs in first-seen order, without duplicates.
		 */
		protected List<String> mTriggerListeners;
		
		private MTCompoundTrigger(MTTrigger.Builder builder) {
			// Each sub-trigger created below takes this ID, and custom sub-triggers have theirs
			// overwritten, so the repeat history and debug logs are keyed by the compound.
			mTriggerID = builder.mTriggerID;
			
			List<MTTrigger> subTriggers = new ArrayList<MTTrigger>();
			
			// The builder's -1 default, like any value of 0 or less, adds no launch check.
			if (builder.mAccountLaunches > 0) {
				MTTrigger appLaunchTrigger = new MTAppLaunchCountTrigger(builder.mAccountLaunches);
				appLaunchTrigger.mTriggerID = mTriggerID;
				subTriggers.add(appLaunchTrigger);
			}
			
			if (builder.mAnonUserCheck) {
				MTTrigger anonTrigger = new MTAnonUserTrigger(builder.mAnonUserRequired);
				anonTrigger.mTriggerID = mTriggerID;
				subTriggers.add(anonTrigger);
			}
			
			// A screen check is added when either a screen list or a minimum view count is
			// configured; with only a count, the empty array accepts every screen.
			if (builder.mAcceptableScreenIDs.size() != 0 || builder.mScreenViews != 0) {
				TriggerScreenIDs[] screenViewIDs = builder.mAcceptableScreenIDs.toArray(new TriggerScreenIDs[builder.mAcceptableScreenIDs.size()]);
				MTTrigger screensTrigger = new MTScreenViewTrigger(screenViewIDs, builder.mScreenViews);
				screensTrigger.mTriggerID = mTriggerID;
				subTriggers.add(screensTrigger);
			}
			
			// Only version codes of 1 or more add a what's-new check; the builder default is -1.
			if (builder.mVersionCode >= 1) {
				MTTrigger whatsNewTrigger = new MTWhatsNewTrigger(builder.mVersionCode);
				whatsNewTrigger.mTriggerID = mTriggerID;
				subTriggers.add(whatsNewTrigger);
			}
			
			// Only the builder's -1 default means unset, so a week of 0 still adds a check.
			if (builder.mPregnancyWeek != -1) {
				MTTrigger prengancyTrigger = new MTPregnancyWeekTrigger(builder.mPregnancyWeek);
				prengancyTrigger.mTriggerID = mTriggerID;
				subTriggers.add(prengancyTrigger);
			}
			
			for (MTTrigger subTrigger : builder.mCustomSubTriggers) {
				subTrigger.mTriggerID = mTriggerID;
				subTriggers.add(subTrigger);
			}
			
			// Added unconditionally; with every builder default the trigger can pass only until it
			// has fired once, because the count threshold is 0.
			MTTrigger repeatTrigger = new MTRepeatTrigger(builder.mRepeatCount, builder.mRepeatAppLaunchInterval, builder.mRepeatTimeInterval, builder.mRepeatScreenViewInterval);
			repeatTrigger.mTriggerID = mTriggerID;
			subTriggers.add(repeatTrigger);
			
			if (builder.mAge != null) {
				MTTrigger.MTAgeTrigger ageTrigger = new MTAgeTrigger(builder.mAge);
				ageTrigger.mTriggerID = mTriggerID;
				subTriggers.add(ageTrigger);
			}
			
			if (builder.mConditions != null) {
				for (MTTriggerUserDataCondition condition : builder.mConditions) {
					MTTrigger.MTUserDataTrigger userDataTrigger = new MTUserDataTrigger(condition);
					userDataTrigger.mTriggerID = mTriggerID;
					subTriggers.add(userDataTrigger);
				}
			}
			
			if (builder.mNotifyAfter != null) {
				MTTrigger.MTTimeCheckTrigger mTimeCheckTrigger = new MTTimeCheckTrigger(builder.mNotifyAfter);
				mTimeCheckTrigger.mTriggerID = mTriggerID;
				subTriggers.add(mTimeCheckTrigger);
			}
			
			// Must run after the list is complete, because it gathers listener IDs from the final
			// set of sub-triggers.
			init(subTriggers);
			
			setRunnable(builder.mRunnable);
		}
		
		/**
		 * Uses the given list as is; mTriggerID and the runnable stay unset until assigned by the
		 * caller.
		 */
		public MTCompoundTrigger(List<MTTrigger> subTriggers) {
			init(subTriggers);
		}
		
		private void init(List<MTTrigger> subTriggers) {
			mSubTriggers = subTriggers;
			mTriggerListeners = new ArrayList<String>();
			
			for (MTTrigger subTrigger : mSubTriggers) {
				List<String> listenerIDs = subTrigger.triggerIDListener();
				// A null listener list contributes nothing rather than failing the loop.
				if (listenerIDs == null) {
					continue;
				}
				for (String listenerID : listenerIDs) {
					if (!mTriggerListeners.contains(listenerID)) {
						mTriggerListeners.add(listenerID);
					}
				}
			}
		}
		
		@Override
		public boolean shouldTrigger(MTTriggerManagerAppState currentAppState) {
			
			// Logical AND in list order: an empty list passes, and the first failing sub-trigger
			// returns false without evaluating the rest.
			for (MTTrigger trigger : mSubTriggers) {
				MTDebug.log("Trigger: checking id " + trigger.mTriggerID + " for subtrigger of " + trigger.getClass().getName());
				
				if (!trigger.shouldTrigger(currentAppState)) {
					MTDebug.log("Trigger: trigger not passed " + trigger.mTriggerID + " " + trigger.getClass().getName());
					return false;
				}
			}
			
			MTDebug.log("Trigger: everything passed");
			return true;
		}

		@Override
		public List<String> triggerIDListener() {
			return mTriggerListeners;
		}
		
		@Override
		public String toString() {
			// The ID followed by each sub-trigger's description, one per line.
			String triggerString = mTriggerID + "\n\r";
			
			for (MTTrigger subTrigger : mSubTriggers) {
				triggerString += (subTrigger.toString() + "\n\r");
			}
			
			return triggerString;
		}
	}
	
	/**
	 * Action to be called on Trigger
	 *
	 */
	public interface MTTriggerRunnable {
		public void run(MTTriggerManagerAppState appState);
	}
	
	public static class Builder {
		//Required fields
		private MTTriggerRunnable mRunnable;
		private String mTriggerID = null;

		
		//Optional fields
		private int mAccountLaunches = -1;												//Minimum number of launches (only applied when > 0)
		/**
		 * Whether the anonymity check is added; the next field holds which state it requires, and
		 * the later of the two setters wins.
		 */
		private boolean mAnonUserCheck = false;											//Does the Account requirement kick in?
		private boolean mAnonUserRequired = false;											//What the requirement would be
		/**
		 * Highest firing count at which the trigger may still pass, compared with at most.
		 */
		private int mRepeatCount = 0;
		
		private int mRepeatAppLaunchInterval = 0;
		private long mRepeatTimeInterval = 0;
		private int mPregnancyWeek = -1;
		private int mRepeatScreenViewInterval = 0;
		/**
		 * Screen views must strictly exceed this count; any non-zero value adds a screen check
		 * even without screen IDs.
		 */
		private int mScreenViews = 0																	; //Minimum number of screen views before this should be triggered
		
		private List<TriggerScreenIDs> mAcceptableScreenIDs = new ArrayList<TriggerScreenIDs>();				//Acceptable screen ids
		/**
		 * Added in insertion order after the built-in checks and before the repeat check.
		 */
		private List<MTTrigger> mCustomSubTriggers = new ArrayList<MTTrigger>();						//Custom sub triggers
		private int mVersionCode = -1;
		private Date mNotifyAfter = null;
		private MTTriggerAgeCondition mAge;
		private List<MTTriggerUserDataCondition> mConditions;
		
		public Builder(){ }
		
		public Builder setAcceptableDomainIDs(int[] acceptableDomainIDs) {
			// Each call adds another domain check, so calling it twice requires the active domain
			// to appear in both arrays.
			mCustomSubTriggers.add(new MTDomainIDTrigger(acceptableDomainIDs));
			return this;
		}
		
		public Builder setNumberLaunches(int launches) {
			mAccountLaunches = launches;
			return this;
		}
		
		public Builder setAnonymouseUser() {
			mAnonUserCheck = true;
			mAnonUserRequired = true;
			return this;
		}
		
		public Builder setNotAnonUser() {
			mAnonUserCheck = true;
			mAnonUserRequired = false;
			return this;
		}
		
		public Builder addScreenViewID(TriggerScreenIDs screenID) {
			mAcceptableScreenIDs.add(screenID);
			return this;
		}
		
		/**
		 * Appends to the existing list instead of replacing it.
		 */
		public Builder addScreenViewIDs(TriggerScreenIDs[] screenIDs) {
			for (TriggerScreenIDs screenID : screenIDs) {
				addScreenViewID(screenID);
			}
			return this;
		}
		
		public Builder setNumberScreenViews(int minimumNumScreenViews) {
			mScreenViews = minimumNumScreenViews;
			return this;
		}
		
		public Builder addCustomSubTrigger(MTTrigger subTrigger) {
			mCustomSubTriggers.add(subTrigger);
			return this;
		}
		
		public Builder setRepeatCount(int repeatCount) {
			this.mRepeatCount = repeatCount;
			return this;
		}
		
		public Builder setRepeatTimeInterval(long timeInterval) {
			this.mRepeatTimeInterval = timeInterval;
			return this;
		}
		
		public Builder setRepeatAppLaunchInterval(int appLaunchInterval) {
			this.mRepeatAppLaunchInterval = appLaunchInterval;
			return this;
		}
		
		public Builder setRepeatScreenViewInterval(int screenViewInterval) {
			this.mRepeatScreenViewInterval = screenViewInterval;
			return this;
		}
		
		public Builder setVersionCode(int versionCode) {
			this.mVersionCode = versionCode;
			return this;
		}

		public Builder setPregnancyWeek(int pregnancyWeek) {
			this.mPregnancyWeek = pregnancyWeek;
			return this;
		}
		
		public Builder setAgeComparison(TriggerComparisonType comparison, int age) {
			this.mAge = new MTTriggerManager.MTTriggerAgeCondition(comparison, age);
			return this;
		}
		
		public Builder addUserCondition(MTTriggerUserDataCondition condition) {
			// The list is created on first use; each condition becomes its own sub-trigger, and
			// all of them must pass.
			if (mConditions == null) {
				mConditions = new ArrayList<MTTriggerManager.MTTriggerUserDataCondition>();
			}
			
			this.mConditions.add(condition);
			return this;
		}
		
		public Builder setNotifyAfter(Date date) {
			this.mNotifyAfter = date;
			return this;
		}
		
		public Builder setTriggerRunnable(MTTriggerRunnable runnable) {
			this.mRunnable = runnable;
			return this;
		}

		public Builder setTriggerID(String triggerID) {
			this.mTriggerID = triggerID;
			return this;
		}
		
		public MTTrigger build() {
			// Each call builds a new compound from the builder's current state; custom
			// sub-triggers are reused as the same objects and take that compound's ID.
			MTTrigger trigger = new MTCompoundTrigger(this);
			return trigger;
		}
	}
	
}
