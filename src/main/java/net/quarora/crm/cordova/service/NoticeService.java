/*
 * Cordova plugin with one action, showDetailPhoto, that opens ImageViewPagerActivity over photos
 * named by file ids. data[0] holds the ids, each turned into a read URL on the file service, and
 * data[1] is the index shown first. Success is sent once the activity is started, and any other
 * action name goes to the base execute.
 */
package net.quarora.crm.cordova.service;

import android.content.Intent;

import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class NoticeService extends CordovaPlugin {
	String Action_showDetailPhoto = "showDetailPhoto";

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
		System.out.println("action = " + action);
		if(action.equals(Action_showDetailPhoto)){
			JSONArray photoarray = (JSONArray) data.get(0);

			List<ImageUri> imageUriList = new ArrayList<ImageUri>();
			for(int i=0; i<photoarray.length(); i++){
				// Each id is appended as given, so an id of 42 ends its URL with fileid=42; the
				// second ImageUri argument is empty.
				imageUriList.add(new ImageUri("http://files.example:701/api/fileservice/read?fileid=" + photoarray.get(i), ""));
			}
			int photoindex = data.getInt(1);
			Intent intent = new Intent();
			intent.setClass(cordova.getActivity(), ImageViewPagerActivity.class);
			intent.putExtra("defaultPosition", photoindex);
			intent.putExtra("ImageUriParams", new ImageUriParams(imageUriList));
			cordova.getActivity().startActivity(intent);
			callbackContext.success();
			return true;
		} 
		return super.execute(action, data, callbackContext);
	}
}
