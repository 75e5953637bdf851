/*
 * Shows the avatars of up to four contacts as a grouped icon made of two rows of rounded images.
 * The constructor inflates the layout and collects the four slots into an array. setIcon picks
 * which slots and rows are visible from the list size, then hands each contact's icon value to
 * imageDisplay. imageDisplay chooses how the shared image loader should resolve that value.
 */
package net.quarora.crm.widget.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.quarora.widgetlib.common.roundedimageview.RoundedImageView;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALExNew;

public class GroupIconView extends LinearLayout{

    RoundedImageView icon_1,icon_2,icon_3,icon_4;
    LinearLayout layout_icon_firstline,layout_icon_secondline;
    QuaroraImageLoader imageloader = QuaroraImageLoader.getInstance();
    /**
     * Slots indexed 0 to 3 in the order icon_1 to icon_4, so setIcon can address them by position.
     */
    RoundedImageView[] icons;

    /**
     * This is the only constructor, so the view can be created from an XML layout but not from
     * code alone. It inflates layout_groupicon into itself before looking up the child views.
     */
    public GroupIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_groupicon,this);
        icon_1 = (RoundedImageView)findViewById(R.id.groupicon_icon1);
        icon_2 = (RoundedImageView)findViewById(R.id.groupicon_icon2);
        icon_3 = (RoundedImageView)findViewById(R.id.groupicon_icon3);
        icon_4 = (RoundedImageView)findViewById(R.id.groupicon_icon4);
        layout_icon_firstline = (LinearLayout)findViewById(R.id.groupicon_iconlayout_firstline);
        layout_icon_secondline = (LinearLayout)findViewById(R.id.groupicon_iconlayout_secondline);
        icons = new RoundedImageView[]{icon_1,icon_2,icon_3,icon_4};
    }


    public void setIcon(List<ContactDALExNew> contacts){

        // A null or empty list prints a message built from two string resources and returns.
        // Whatever images and visibility the view already had stay unchanged.
        if(null==contacts||0==contacts.size()){
            System.out.println(getContext().getString(R.string.office_groupchat)+getContext().getString(R.string.alert_abnormaldata));
            return;
        }
        // Puts the default contact picture into every slot that is about to be filled, so each
        // slot shows that picture rather than an earlier one until the loader replaces it. For 2
        // contacts, slots 0 and 1 are reset and the loop breaks at i=2. For 3 contacts, slots 0 to
        // 3 are reset because the three avatars go into slots 1 to 3. For 4 or more, all four
        // slots are reset.
        for(int i=0;i<4;i++){
            if(i<contacts.size()||(3==contacts.size()&&3==i)){
                icons[i].setImageResource(R.drawable.img_contact_default);
            }else{
                break;
            }
        }

        switch (contacts.size()){
            case 0:
                layout_icon_firstline.setVisibility(GONE);
                layout_icon_secondline.setVisibility(GONE);
            case 1:
                imageDisplay(icons[0],contacts.get(0).getUsericon());
                layout_icon_firstline.setVisibility(VISIBLE);
                layout_icon_secondline.setVisibility(GONE);

                icons[0].setVisibility(VISIBLE);
                icons[1].setVisibility(GONE);
                icons[2].setVisibility(GONE);
                icons[3].setVisibility(GONE);
                break;
            case 2:
                imageDisplay(icons[0],contacts.get(0).getUsericon());
                imageDisplay(icons[1],contacts.get(1).getUsericon());
                layout_icon_firstline.setVisibility(VISIBLE);
                layout_icon_secondline.setVisibility(GONE);

                icons[0].setVisibility(VISIBLE);
                icons[1].setVisibility(VISIBLE);
                icons[2].setVisibility(GONE);
                icons[3].setVisibility(GONE);
                break;
            // Three contacts fill slots 1 to 3 in list order, and slot 0 is hidden. Both rows stay
            // visible.
            case 3:
                imageDisplay(icons[1],contacts.get(0).getUsericon());
                imageDisplay(icons[2],contacts.get(1).getUsericon());
                imageDisplay(icons[3],contacts.get(2).getUsericon());
                layout_icon_firstline.setVisibility(VISIBLE);
                layout_icon_secondline.setVisibility(VISIBLE);

                icons[0].setVisibility(GONE);
                icons[1].setVisibility(VISIBLE);
                icons[2].setVisibility(VISIBLE);
                icons[3].setVisibility(VISIBLE);
                break;
            // Four or more contacts show only the first four. Any further contacts are ignored.
            default:
                imageDisplay(icons[0],contacts.get(0).getUsericon());
                imageDisplay(icons[1],contacts.get(1).getUsericon());
                imageDisplay(icons[2],contacts.get(2).getUsericon());
                imageDisplay(icons[3],contacts.get(3).getUsericon());
                layout_icon_firstline.setVisibility(VISIBLE);
                layout_icon_secondline.setVisibility(VISIBLE);

                icons[0].setVisibility(VISIBLE);
                icons[1].setVisibility(VISIBLE);
                icons[2].setVisibility(VISIBLE);
                icons[3].setVisibility(VISIBLE);
                break;

        }

    }

    /**
     * Values starting with "headimg" or "content" go to the loader unchanged. Anything else,
     * including an empty or null value, is appended as the fileid query value of a fixed
     * file-service address.
     */
    private void imageDisplay(RoundedImageView icon,String param){
        if (!TextUtils.isEmpty(param) && param.startsWith("headimg")) {
            imageloader.displayImage(param, icon);
        } else if (!TextUtils.isEmpty(param) && param.startsWith("content")) {
            imageloader.displayImage(param, icon);
        } else {
            imageloader.displayImage("http://files.example:701/api/fileservice/read?fileid=" + param, icon);
        }
    }

}
