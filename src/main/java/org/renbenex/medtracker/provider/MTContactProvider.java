/*
 * Reads device contacts that have a phone number on a background task, keeps them in a singleton
 * cache, and splits them into a full list sorted by name and at most five suggestions with the
 * highest rank scores. getCategorizedContacts answers from the cache when it is not empty;
 * otherwise it loads the contacts, logs how long that took as an analytics event, stores the
 * result and calls the listener after the task finishes. searchContact goes through
 * getCategorizedContacts and then filters the full list by word prefix on a second background
 * task. Callers receive a ContactResult that shares its list objects with the cache.
 */
package org.renbenex.medtracker.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.renbenex.hapi.util.MHAsyncTask;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.MTContact;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;
import org.renbenex.medtracker.util.ContactUtil;

public class MTContactProvider {

    public interface ContactDataListener {
        public void onResult(ContactResult result);
    }

    public static class ContactResult {

        List<MTContact> suggestContactList = new ArrayList<MTContact>();
        List<MTContact> allContactList = new ArrayList<MTContact>();
        List<MTContact> searchContactList = new ArrayList<MTContact>();

        boolean isSearchResult = false;

        public boolean isSearchResult() {
            return isSearchResult;
        }

        public void setIsSearchResult(boolean isFromSearch) {
            this.isSearchResult = isFromSearch;
        }

        public List<MTContact> getSuggestContactList() {
            return suggestContactList;
        }

        public void setSuggestContactList(List<MTContact> suggestContactList) {
            this.suggestContactList = suggestContactList;
        }

        public List<MTContact> getAllContactList() {
            return allContactList;
        }

        public void setAllContactList(List<MTContact> otherContactList) {
            this.allContactList = otherContactList;
        }

        public List<MTContact> getSearchContactList() {
            return searchContactList;
        }

        public void setSearchContactList(List<MTContact> searchContactList) {
            this.searchContactList = searchContactList;
        }
    }

    /**
     * Cache of the last load; an empty full list counts as not loaded, so a device with no phone
     * contacts is read again on every call.
     */
    private ContactResult result = new ContactResult();

    private static MTContactProvider instance;
    private static final Object mutex = new Object();

    /**
     * Protected so subclasses can extend it; other callers go through getInstance.
     */
    protected MTContactProvider() {

    }

    /**
     * Creation is done under mutex, so concurrent first calls end up sharing one instance.
     */
    public static MTContactProvider getInstance() {

        synchronized (mutex) {
            if (instance == null) {
                instance = new MTContactProvider();
            }
        }
        return instance;
    }

    /**
     * Example: the keyword "jo" matches "Mary Jones" because the word "jones" starts with "jo". On
     * a first load the ContactResult passed in is the cached object itself, so the search list is
     * also written into the cache.
     */
    public void searchContact(final String keyword, final ContactDataListener listener) {
        getCategorizedContacts(new ContactDataListener() {

            @Override
            public void onResult(final ContactResult contactResult) {

                new MHAsyncTask<ContactResult>() {

                    @Override
                    public ContactResult doInBackground() {
                        List<MTContact> searchContactList = new ArrayList<MTContact>();

                        // Only the full list is filtered; suggestions are not searched.
                        for (MTContact contact : contactResult.getAllContactList()) {
                            if (checkNameMatch(contact, keyword)) {
                                searchContactList.add(contact);
                            }
                        }
                        searchContactList = sortByName(searchContactList);
                        contactResult.setSearchContactList(searchContactList);
                        return contactResult;
                    }

                    @Override
                    public void onPostExecute(ContactResult searchResult) {
                        if (searchResult != null && listener != null) {
                            listener.onResult(searchResult);
                        }
                    }
                }.execute();
            }
        });
    }

    public void getCategorizedContacts(final ContactDataListener listener) {

        // The cached path calls the listener synchronously, before this method returns. A null
        // listener skips this path and forces a reload that only refreshes the cache.
        if (result != null && result.getAllContactList().size() > 0 && listener != null) {
            // If it is already initialized

            ContactResult returnResult = new ContactResult();
            // The wrapper is new but the lists are the cached ones, so a caller that changes them
            // changes the cache.
            returnResult.allContactList = result.allContactList;
            returnResult.suggestContactList = result.suggestContactList;
            returnResult.searchContactList = result.searchContactList;

            listener.onResult(returnResult);

        } else {
            // Taken on the calling thread, so the measured time includes any wait before the task
            // runs as well as the read itself.
            final long timeBeforeInitialization = System.currentTimeMillis();

            new MHAsyncTask<ContactResult>() {

                @Override
                public ContactResult doInBackground() {

                    List<MTContact> suggestContactList = new ArrayList<MTContact>();
                    List<MTContact> allContactList = new ArrayList<MTContact>();

                    List<MTContact> allContacts = getContact();

                    if (allContacts != null && allContacts.size() > 0) {
                        for (MTContact contact : allContacts) {
                            allContactList.add(contact);

                            // Keeps the top five by score. The first five contacts with a positive
                            // score are added; after that the list is sorted in descending order
                            // and its lowest entry is replaced only when the new score is strictly
                            // higher. Example: with scores 9, 7, 5, 3, 2 held, a 4 replaces the 2,
                            // and a later 2 is dropped because it ties with the lowest entry.
                            // Contacts with a score of zero or below never become suggestions.
                            if (contact.getRankScore() > 0) {
                                if (suggestContactList.size() < 5) {
                                    suggestContactList.add(contact);
                                } else {
                                    suggestContactList = sortByScore(suggestContactList);
                                    MTContact lastItem = suggestContactList.get(suggestContactList
                                            .size() - 1);
                                    if (lastItem.getRankScore() < contact.getRankScore()) {
                                        suggestContactList.remove(lastItem);
                                        suggestContactList.add(contact);
                                    }
                                }
                            }
                        }
                    }

                    // Names are ordered with String.compareTo, which is case-sensitive, so every
                    // uppercase initial sorts before every lowercase one.
                    allContactList = sortByName(allContactList);
                    suggestContactList = sortByScore(suggestContactList);

                    ContactResult contactResult = new ContactResult();
                    contactResult.setSuggestContactList(suggestContactList);
                    contactResult.setAllContactList(allContactList);

                    return contactResult;
                }

                @Override
                public void onPostExecute(ContactResult contactResult) {

                    // Milliseconds divided as long integers, so 1999 ms is reported as "1" and
                    // anything under a second as "0".
                    long duration = (System.currentTimeMillis() - timeBeforeInitialization);

                    List<Object> eventData = new ArrayList<Object>();
                    eventData.add(new GoogleAnalyticsEvent("reading_contact",
                            "time_used_in_seconds", "" + duration / 1000));
                    MTInternalEventManager.getInstance().sendInternalEvent(
                            MTInternalEventManager.EVENT_NAME.GA_READING_CONTACT_DURATION, eventData);

                    // Only set when a load finishes, so calls made while a load is running each
                    // start their own load.
                    result = contactResult;

                    if (result != null && listener != null) {
                        listener.onResult(result);
                    }
                }

            }.execute();
        }
    }

    /**
     * Get Contact data
     */
    private List<MTContact> getContact() {

        // Reads every contact in display-name order and keeps only those flagged with a phone
        // number, then reads that contact's phone rows and photo. An exception in the outer loop
        // ends reading and returns the contacts collected so far; a null cursor lands in the same
        // catch and gives an empty list.
        List<MTContact> contactList = new ArrayList<MTContact>();

        ContentResolver cr = MTApp.getContext().getContentResolver();
        Cursor cur = null;
        try {
            String[] peopleProjection = new String[] {
                    ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,

            };
            cur = cr.query(ContactsContract.Contacts.CONTENT_URI, peopleProjection, null, null,
                    ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    MTContact contact = new MTContact();
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (Integer
                            .parseInt(cur.getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                        contact.setUserId(id);
                        contact.setUserName(name);

                        Cursor pCur = null;
                        try {
                            String[] pProjection = new String[] {
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.Contacts.STARRED
                            };

                            pCur = cr.query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pProjection,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                    new String[] {
                                        id
                                    }, null);
                            // Each phone row overwrites the number, so the contact ends up with
                            // the last row's number; starred becomes true if any row reads "1" and
                            // is never reset to false.
                            while (pCur.moveToNext()) {
                                contact.setPtn(pCur.getString(pCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                                String starred = pCur.getString(pCur
                                        .getColumnIndex(ContactsContract.Contacts.STARRED));
                                if (starred.equals("1")) {
                                    contact.setStarred(true);
                                }
                            }
                        } catch (Exception e) {
                            // A failed phone query is only logged; the contact is still kept, with
                            // whatever number was read.
                            MTDebug.log("Phone number read error: " + e.toString());
                        } finally {
                            if (pCur != null) {
                                pCur.close();
                            }
                        }

                        // Get contact's avatar
                        long id_long = cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID));
                        Uri photoUri = ContentUris.withAppendedId(
                                ContactsContract.Contacts.CONTENT_URI, id_long);
                        if (photoUri != null) {
                            InputStream input = ContactsContract.Contacts
                                    .openContactPhotoInputStream(cr, photoUri);
                            // A contact without a photo yields no stream, and its avatar stays
                            // unset.
                            if (input != null) {
                                contact.setAvatar(BitmapFactoryInstrumentation.decodeStream(input));
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    MTDebug.log("Avatar read error: " + e.toString());
                                }
                            }
                        }
                        // The score is computed after the number, star and avatar have been set.
                        contact.setRankScore(ContactUtil.calculateScore(contact));
                        contactList.add(contact);
                    }
                }
            }
        } catch (Exception e) {
            MTDebug.log("Contact read error: " + e.toString());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return contactList;
    }

    /**
     * Case-insensitive prefix match against each whitespace-separated word of the name. An empty
     * query matches any name that has a word, and any exception, such as a null name or a null
     * query, is treated as no match.
     */
    private static boolean checkNameMatch(MTContact contact, String query) {
        try {
            String[] nameArray = contact.getUserName().split("\\s+");
            // A name made only of whitespace splits into an empty array.
            if (nameArray.length == 0) {
                return false;
            }
            for (int i = 0; i < nameArray.length; i++) {
                if (nameArray[i].toLowerCase().startsWith(query.toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Sorts in place by score, highest first, and returns the same list; Collections.sort is
     * stable, so equal scores keep their earlier order.
     */
    private static List<MTContact> sortByScore(List<MTContact> contactList) {
        Collections.sort(contactList, new Comparator<Object>() {
            @Override
            public int compare(Object obj1, Object obj2) {
                MTContact contact1 = (MTContact)obj1;
                MTContact contact2 = (MTContact)obj2;
                return contact1.getRankScore() > contact2.getRankScore() ? -1 : (contact1
                        .getRankScore() == contact2.getRankScore() ? 0 : 1);
            }
        });

        return contactList;
    }

    /**
     * Sorts in place and returns the same list.
     */
    private static List<MTContact> sortByName(List<MTContact> contactList) {
        Collections.sort(contactList, new Comparator<Object>() {
            @Override
            public int compare(Object obj1, Object obj2) {
                MTContact contact1 = (MTContact)obj1;
                MTContact contact2 = (MTContact)obj2;
                return contact1.getUserName().compareTo(contact2.getUserName());
            }
        });
        return contactList;
    }
}
