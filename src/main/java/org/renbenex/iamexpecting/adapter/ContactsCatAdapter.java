/*
 * Turns a contact lookup result into list rows. A search result becomes a flat list of contacts.
 * Otherwise the suggested and remaining contacts each sit under a title row, with a separator
 * between the two groups when both are non-empty. The category that getType picks once in the
 * constructor drives every position calculation, so getCount, getItemViewType, isEnabled, getItem
 * and getView must all agree on the same row layout. Contact rows show the name, a circular avatar
 * or a default icon, and a check mark coloured by membership in the selected-contacts map.
 */
package org.renbenex.iamexpecting.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import org.renbenex.iamexpecting.R;
import org.renbenex.medtracker.model.MTContact;
import org.renbenex.medtracker.provider.MTContactProvider;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTSVGImageView;

public class ContactsCatAdapter extends BaseAdapter {
    
    /**
     * Row layout per category: BOTH is title, suggested contacts, separator, title, all contacts.
     * ONLY_SUGGEST and ONLY_OTHER are one title followed by their contacts. SEARCH is the search
     * list with no header rows.
     */
    public enum CAT_TYPE {
        BOTH,
        ONLY_SUGGEST,
        ONLY_OTHER,
        SEARCH
    }
    
    /**
     * Stays null when no result is passed, or when getType finds both lists empty outside a
     * search; getCount then reports zero rows.
     */
    private CAT_TYPE catType;
    
    /**
     * View type codes returned by getItemViewType; getView picks the layout to inflate from them.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private static final int TYPE_TITLE = 2;

    private MTContactProvider.ContactResult mContacts;
    /**
     * Keyed by userId; only membership is read, to colour each row's check mark.
     */
    private Map<String, MTContact> mSelectedContacts;
    private LayoutInflater mInflater;

    /**
     * With a null result nothing is initialised, so catType stays null and the adapter stays
     * empty.
     */
    public ContactsCatAdapter(Context context, MTContactProvider.ContactResult objects, Map<String, MTContact> selectedContacts) {
        if(objects != null){
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContacts = objects;
            mSelectedContacts = selectedContacts;
            catType = getType(objects);
        }
    }
    
    @Override
    public int getCount() {
        // No contacts at all, or no result given: nothing to show
        if (catType == null) {
            return 0;
        }
        switch (catType) {
            case BOTH:
                // Three header rows plus both lists: 2 suggested and 4 others give 3 + 4 + 2 = 9
                // rows.
                return 3 + mContacts.getAllContactList().size() + mContacts.getSuggestContactList().size();
            case ONLY_OTHER:
                return 1 + mContacts.getAllContactList().size();
            case ONLY_SUGGEST:
                return 1 + mContacts.getSuggestContactList().size();
            case SEARCH:
                return mContacts.getSearchContactList().size();
            default:
                break;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int int_type = TYPE_ITEM;
        switch (catType) {
            case BOTH:
                // With S suggested contacts, the titles sit at 0 and S+2 and the separator at S+1;
                // with S = 2 the titles are at 0 and 4 and the separator is at 3.
                if(position == 0 || position == 2 + mContacts.getSuggestContactList().size())
                    int_type = TYPE_TITLE;
                else if(position == 1 + mContacts.getSuggestContactList().size())
                    int_type = TYPE_SEPARATOR;
                break;
            case ONLY_OTHER:
            case ONLY_SUGGEST:
                if(position == 0)
                    int_type = TYPE_TITLE;
            default:
                break;
        }
        return int_type;
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Title and separator rows report disabled so they cannot be clicked; only contact rows
        // are enabled.
        boolean isEnabled = false;
        switch (catType) {
            case BOTH:
                isEnabled = !(position == 0 || position == 2 + mContacts.getSuggestContactList().size() || position == 1 + mContacts.getSuggestContactList().size());
                break;
            case ONLY_OTHER:
            case ONLY_SUGGEST:
                isEnabled =   !(position == 0);
                break;
            case SEARCH: 
                isEnabled = true;
                break;
            default:
                break;
        }
        return isEnabled;
    }
    
    @Override
    public Object getItem(int position) {
        Object item = null;
        switch (catType) {
            case BOTH:
                if(position == 0 || position == 1 + mContacts.getSuggestContactList().size() || position == 2 + mContacts.getSuggestContactList().size())
                    item = null;
                else {
                    // Positions 1 to S map to suggested index position-1. Everything after the
                    // second title maps to all-contacts index position-(S+3), so with S = 2,
                    // position 5 is the first of all contacts.
                    if(position < 1 + mContacts.getSuggestContactList().size())
                        item = mContacts.getSuggestContactList().get(position - 1);
                    else 
                        
                        item = mContacts.getAllContactList().get(position - (3 + mContacts.getSuggestContactList().size()));
                }
                break;
            case ONLY_OTHER:
                item =   (position == 0) ? null : mContacts.getAllContactList().get(position - 1);
                break;
            case ONLY_SUGGEST:
                item =   (position == 0) ? null : mContacts.getSuggestContactList().get(position - 1);
                break;
            case SEARCH: 
                // Search results have no header rows, so positions index the list directly.
                item = mContacts.getSearchContactList().get(position);
                break;
            default:
                break;
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by position only.
        return 0;
    }

    /**
     * Cached child views of a contact row, stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public MTSVGImageView checkMark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int rowType = getItemViewType(position);

        switch (rowType) {
            case TYPE_ITEM:
                // Separator and title rows are inflated without a tag, so a recycled view with no
                // tag is not reused as a contact row and a new one is inflated.
                if (convertView == null || convertView.getTag() == null) {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.contact_item, null);
                    holder.avatar = (ImageView) convertView.findViewById(R.id.contact_avatar);
                    holder.name = (TextView)convertView.findViewById(R.id.contact_name);
                    holder.checkMark = (MTSVGImageView) convertView.findViewById(R.id.contact_check);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                break;
            case TYPE_SEPARATOR:
                // Header rows are inflated afresh on each call and never reuse convertView.
                convertView = mInflater.inflate(R.layout.contact_separator, null);
            break;
            case TYPE_TITLE:
                convertView = mInflater.inflate(R.layout.contact_cat_title, null);
                TextView title = (TextView) convertView.findViewById(R.id.cat_title);
                // In BOTH, position 0 is the suggested group's title and the other title row heads
                // everyone.
                switch (catType) {
                    case BOTH:
                        if(position == 0) 
                            title.setText(MTValues.getString(R.string.contact_suggested));
                        else 
                            title.setText(MTValues.getString(R.string.contact_everyone));
                        break;
                    case ONLY_OTHER:
                        title.setText(MTValues.getString(R.string.contact_everyone));
                        break;
                    case ONLY_SUGGEST:
                        title.setText(MTValues.getString(R.string.contact_suggested));
                        break;
                    default:
                        break;
                }
            break;
        }
        
        // Only contact rows are filled: getItem returns null for header positions, and holder is
        // set only in the TYPE_ITEM branch above.
        if(rowType == TYPE_ITEM && getItem(position) != null){
            MTContact contact = (MTContact)getItem(position);
            holder.name.setText(contact.userName);
            // The app colour marks a contact already in the selected map; light grey marks one
            // that is not.
            holder.checkMark.setSVGColor(mSelectedContacts.containsKey(contact.userId) ? MTValues.getColor(R.color.app_color): MTValues.getColor(R.color.light_grey));
            if (contact.avatar != null) {
                holder.avatar.setImageDrawable(makeCircleAvatar(contact.avatar));
            } else {
                holder.avatar.setImageResource(R.drawable.ic_account);
            }
        }

        return convertView;
    }
    
    /**
     * Paints the bitmap through a shader onto an oval the size of the bitmap, so the image is
     * clipped to the ellipse inscribed in its bounds.
     */
    public static Drawable makeCircleAvatar(Bitmap bmp) {
        ShapeDrawable avatar = new ShapeDrawable(new OvalShape());
        avatar.getPaint().setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        avatar.setIntrinsicWidth(bmp.getWidth());
        avatar.setIntrinsicHeight(bmp.getHeight());
        return avatar;
    }
    
    /**
     * A search result takes precedence over list sizes. Otherwise the category follows which of
     * the two lists are non-empty, and null comes back when both are empty.
     */
    public static CAT_TYPE getType(MTContactProvider.ContactResult objects) {
        return objects.isSearchResult() ? CAT_TYPE.SEARCH
                : objects.getAllContactList().size() > 0 && objects.getSuggestContactList().size() > 0 ? CAT_TYPE.BOTH
                        : objects.getAllContactList().size() == 0 && objects.getSuggestContactList().size() > 0 ? CAT_TYPE.ONLY_SUGGEST
                                : objects.getAllContactList().size() > 0 && objects.getSuggestContactList().size() == 0 ? CAT_TYPE.ONLY_OTHER: null;
    }
}
