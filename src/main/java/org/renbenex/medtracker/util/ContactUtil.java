/*
 * Scores a contact from 0 to 3: 3 if starred, otherwise 2 if any word of the name is a family term
 * from the list, otherwise 1 if it has an avatar, otherwise 0.
 */
package org.renbenex.medtracker.util;

import java.util.Arrays;

import org.renbenex.medtracker.model.MTContact;

public class ContactUtil {

	private static String[] targetName = { "husband", "mom", "dad", "brother", "sister", "niece", "nephew", "cousin", "mama", "hubby", "daddy", "best", "mommy", "mother", "father", "nanna", "grandpa", "grandma", "grandmother", "grandmother" };

	public static int calculateScore(MTContact contact) {
		int score = 0;
		if(contact.isStarred()) {
			score = 3;
		} else if(checkName(contact.getUserName())) {
			score = 2;
		} else if(contact.getAvatar() != null) {
			score = 1;
		}
		return score;
	}
	private static boolean checkName(String contactName) {
		boolean isNameValid = false;
		try {
			if (contactName != null && contactName.trim().length() != 0) {
				String[] splitName = contactName.split("\\s+");
				for (int i = 0; i < splitName.length; i++) {
					// Each whitespace-separated word is lower-cased before lookup, so "Mom Smith"
					// matches "mom" and scores 2.
					if (Arrays.asList(targetName).contains(splitName[i].toLowerCase())) {
						isNameValid = true;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return isNameValid;
	}

}
