/*
 * Shows the user's contacts in a categorized list, lets the user select some, and sends the
 * selected ones an invite. onCreate wires the Invite button, search bar, cancel icon, row taps and
 * scrolling, then asks MTContactProvider for categorized contacts without waiting for the answer.
 * Each provider callback stores its result in mContactResult and calls refreshCatContact, which
 * builds a new ContactsCatAdapter from that result. The same selectedContacts map is passed to
 * every adapter, so selections outlive list rebuilds and searches. The three ga_ flags record
 * which categories selections came from, and they are reported only when Invite is tapped.
 */
package org.renbenex.iamexpecting.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.iamexpecting.R;
import org.renbenex.iamexpecting.adapter.ContactsCatAdapter;
import org.renbenex.iamexpecting.navigation.IAENavigation;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.MTContact;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.provider.MTContactProvider;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSVGImageView;

public class ContactsActivity extends MTBaseActivity {
    ListView contactsCatListView;
    private ContactsCatAdapter contactsCatAdapter;

    /**
     * Selected contacts keyed by userId, so tapping the same contact twice removes it instead of
     * adding a duplicate; the same map instance is handed to each adapter built in
     * refreshCatContact.
     */
    public Map<String, MTContact> selectedContacts = new HashMap<String, MTContact>();

    ImageView cancelIcon;
    EditText searchBarEditText;
    TextView emptyTv;

    /**
     * Latest result from the provider; after a search this is the search result object, not the
     * categorized one.
     */
    private MTContactProvider.ContactResult mContactResult;

    /**
     * Analytics flags set when a contact is added from a given category; nothing shown here clears
     * them, so they cover every selection made while the screen is open.
     */
    private boolean ga_suggested_contact = false;
    private boolean ga_everyone_contact = false;
    private boolean ga_search_contact = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);
        setTitle(R.string.Android_Category_Contacts);

        // Invite refuses an empty selection with a toast; otherwise it passes the map to
        // IAENavigation.sendInviteUrl and sends one analytics batch: the Invite event plus one
        // event for each category flag that is set.
        setDecoratedTextButton(MTValues.getString(R.string.invite), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedContacts == null || selectedContacts.size() == 0) {
                    Toast.makeText(ContactsActivity.this, "Please select contacts", Toast.LENGTH_SHORT).show();
                    return;
                }

                List<Object> eventData = new ArrayList<Object>();
                IAENavigation.sendInviteUrl(ContactsActivity.this, selectedContacts);
                eventData.add(new GoogleAnalyticsEvent("ui_action", "Contact_list_screen", "Invite"));

                if (ga_suggested_contact) {
                    eventData.add(new GoogleAnalyticsEvent("ui_action", "Contact_select", "Suggested_contact"));
                }
                if (ga_everyone_contact) {
                    eventData.add(new GoogleAnalyticsEvent("ui_action", "Contact_select", "Everyone_contact"));
                }
                if (ga_search_contact) {
                    eventData.add(new GoogleAnalyticsEvent("ui_action", "Contact_select", "Search_contact"));

                }
                MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_IE_CONTACT_EVENT, eventData);
            }
        });

        emptyTv = (TextView) findViewById(R.id.empty_tv);
        searchBarEditText = (EditText) findViewById(R.id.edit_text);

        //Listener to search bar to filter out the entered text.
        searchBarEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // Only text that is non-blank after trimming starts a search, so typing only
                // spaces behaves like clearing the field.
                if (s.toString() != null && s.toString().trim().length() >= 1) {
                    MTContactProvider.getInstance().searchContact(s.toString().trim(), new MTContactProvider.ContactDataListener() {
                        @Override
                        public void onResult(MTContactProvider.ContactResult result) {
                            // The search result replaces mContactResult and is flagged, so
                            // refreshCatContact and the adapter's category choice treat it as a
                            // search.
                            mContactResult = result;
                            mContactResult.setIsSearchResult(true);
                            refreshCatContact();
                        }
                    });
                } else { //Reset to original result.
                    // Clears the search flag on whatever result is current and redraws from it.
                    mContactResult.setIsSearchResult(false);
                    refreshCatContact();
                }

            }
        });
        cancelIcon = (ImageView) findViewById(R.id.cancel_icn);
        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged with an empty string, which
                // clears the flag and refreshes; the steps below run again only when some view
                // holds focus.
                searchBarEditText.setText("");
                View view = ContactsActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    mContactResult.setIsSearchResult(false);
                    refreshCatContact();
                }
            }
        });

        contactsCatListView = (ListView) findViewById(R.id.contacts_list);

        contactsCatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Each tap toggles the contact's membership by userId; only an addition records a
                // category for analytics.
                MTContact contact = (MTContact) contactsCatAdapter.getItem(pos);

                if (contactsCatAdapter != null && contactsCatAdapter.getItem(pos) != null) {
                    if (selectedContacts.containsKey(contact.userId))
                        selectedContacts.remove(contact.userId);
                    else {
                        selectedContacts.put(contact.userId, contact);
                        ContactsCatAdapter.CAT_TYPE type = ContactsCatAdapter.getType(mContactResult);
                        switch (type) {
                            // With both categories, positions up to the suggested count plus 2
                            // count as suggested and later ones as everyone; for example, with 3
                            // suggested contacts, positions 0 to 5 set the suggested flag and
                            // position 6 onward sets the everyone flag.
                            case BOTH:
                                if (pos > mContactResult.getSuggestContactList().size() + 2)
                                    ga_everyone_contact = true;
                                else
                                    ga_suggested_contact = true;
                                break;
                            case ONLY_OTHER:
                                ga_everyone_contact = true;
                                break;
                            case ONLY_SUGGEST:
                                ga_suggested_contact = true;
                                break;
                            case SEARCH:
                                ga_search_contact = true;
                                break;
                        }
                    }

                    // The title shows the selection count, for example "2", or the category title
                    // again once nothing is selected.
                    if (selectedContacts.size() > 0)
                        ContactsActivity.this.setTitle(selectedContacts.size() + "");
                    else ContactsActivity.this.setTitle(R.string.Android_Category_Contacts);
                }


                // Recolors only the tapped row's check mark rather than rebuilding the adapter; a
                // tapped position outside the visible children is left untouched. Subtracting the
                // header count puts the first visible position in the same index space as pos.
                int mFirst = contactsCatListView.getFirstVisiblePosition() - contactsCatListView.getHeaderViewsCount();
                int wantedChild = pos - mFirst;
                // Say, first visible position is 5, you want position 10, wantedChild will now be 5
                if (wantedChild < 0 || wantedChild >= contactsCatListView.getChildCount()) {
                } else {
                    MTSVGImageView checkMark = ((MTSVGImageView) contactsCatListView.getChildAt(wantedChild).findViewById(R.id.contact_check));
                    // App color marks a selected contact, light grey an unselected one.
                    checkMark.setSVGColor(selectedContacts.containsKey(contact.userId) ? MTValues.getColor(R.color.app_color) : MTValues.getColor(R.color.light_grey));
                }
            }

        });
        contactsCatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Any change in scroll state hides the soft keyboard, but only while some view has
            // focus.
            public void onScrollStateChanged(AbsListView listView, int scrollState) {
                View view = ContactsActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });


        // The loading dialog stays up until the categorized contacts arrive. Any exception from
        // hiding it is swallowed, so the result is still stored and shown.
        showLoadingDialog();
        MTContactProvider.getInstance().getCategorizedContacts(new MTContactProvider.ContactDataListener() {
            @Override
            public void onResult(MTContactProvider.ContactResult result) {
                try {
                    hideLoadingDialog();
                } catch (Exception e) {
                }
                mContactResult = result;
                refreshCatContact();
            }
        });
    }


    //Rebuilds the categorized contact list from the current contact result.
    private void refreshCatContact() {
        // When all three lists are empty, nothing changes: the previous adapter and visibility
        // stay in place. A flagged search with no hits shows the empty text and hides the list,
        // yet the adapter is still rebuilt.
        if (mContactResult.getAllContactList().size() > 0 || mContactResult.getSuggestContactList().size() > 0 || mContactResult.getSearchContactList().size() > 0) {
            if (mContactResult.isSearchResult() && (mContactResult.getSearchContactList() == null || mContactResult.getSearchContactList().size() == 0)) { //Have search result but the search result is 0, set the "No contact found"
                emptyTv.setVisibility(View.VISIBLE);
                contactsCatListView.setVisibility(View.GONE);
            } else {
                emptyTv.setVisibility(View.GONE);
                contactsCatListView.setVisibility(View.VISIBLE);
            }

            contactsCatAdapter = new ContactsCatAdapter(ContactsActivity.this, mContactResult, selectedContacts);
            contactsCatListView.setAdapter(contactsCatAdapter);
        }
    }

}
