/*
 * Binds chat messages to the rows of a multi-type RecyclerView adapter. Each message gets a layout
 * chosen from its sender (the current account or another user) and its content kind: text,
 * picture, voice, location, file or system notice. getItemMultiViewType picks the type; bindView
 * then decides whether the row's time header is shown and hands the row to a per-type handler, and
 * the own and friend handlers share a header step for send status, resend and avatar. The time
 * header depends on state carried between consecutive bindView calls and on decisions saved back
 * into each message with saveOrUpdate. Voice rows work with the shared ChatVoicePlayer and
 * VoiceReadStatusDALEx, while picture, avatar and location taps open other activities or the map
 * service.
 */
package net.quarora.crm.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarora.widgetlib.location_map.QuaroraMapService;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;
import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoaderOption;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUri;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageUriParams;
import com.quarora.widgetlib.media.photo.imageviewpager.ImageViewPagerActivity;
import com.quarora.widgetlib.media.voicerecord.VoicePlayer;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewHolder;
import com.quarora.widgetlib.xrecyclerview.adapter.BaseRecyclerViewMultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.util.CoreScreenUtil;
import net.quarora.crm.corelib.util.CoreTimeUtils;
import net.quarora.crm.corelib.util.imageaware.ImageScheme;
import net.quarora.crm.data.dalex.ChatMessageDALEx;
import net.quarora.crm.data.dalex.ContactDALExNew;
import net.quarora.crm.data.dalex.FileDALEx;
import net.quarora.crm.data.dalex.VoiceReadStatusDALEx;
import net.quarora.crm.ui.ContactDetailActivity;
import net.quarora.crm.ui.UserDetailActivity;
import net.quarora.crm.util.ChatVoicePlayer;

/**
 * Items live in mData; the base adapter asks getItemMultiViewType for a type and then calls
 * bindView with a holder inflated from the layout registered for that type.
 */
public class ChatRoomMessageAdapter extends BaseRecyclerViewMultiTypeAdapter<ChatMessageDALEx> {

	/**
	 * View-type ids come in Me/Friend pairs; getItemMultiViewType returns one of these twelve
	 * values and bindView switches on the same values, so both must change together.
	 */
	private final int Type_Text_Me = 0;
	private final int Type_Text_Friend = 1;
	private final int Type_Pic_Me = 2;
	private final int Type_Pic_Friend = 3;
	private final int Type_Location_Me = 4;
	private final int Type_Location_Friend = 5;
	private final int Type_Voice_Me = 6;
	private final int Type_Voice_Friend = 7;
	private final int Type_File_Me = 8;
	private final int Type_File_Friend = 9;
	private final int Type_System_Me = 10;
	private final int Type_System_Friend = 11;
	/**
	 * Image options for own pictures: the right-side upload-fail drawable serves as both
	 * placeholder and error image, with a resize of 250; option_receive mirrors it with the
	 * left-side drawable.
	 */
	QuaroraImageLoaderOption option_my =new QuaroraImageLoaderOption.Builder()
			.placeHolder(R.drawable.img_upload_fail_right)
			.error(R.drawable.img_upload_fail_right)
			.resize(250)
			.build();
	QuaroraImageLoaderOption option_receive =new QuaroraImageLoaderOption.Builder()
			.placeHolder(R.drawable.img_upload_fail_left)
			.error(R.drawable.img_upload_fail_left)
			.resize(250)
			.build();
	/**
	 * Time view and position of the row bound just before; bindView reads them to decide whether
	 * the previous row's time should be revealed, so their meaning depends on the order in which
	 * rows are bound.
	 */
	TextView lastTimeTextView ;
	int lastpostion =0;
	QuaroraImageLoader imageLoader;
	/**
	 * Account read once at construction; getItemMultiViewType compares each sender id with it to
	 * choose the Me or Friend layout.
	 */
	String lastAccount;
	/**
	 * Chat kind, compared with the ChatMessageDALEx chat-type constants in handleTypeFriend to
	 * show or hide the sender name.
	 */
	String chatType;

	/**
	 * chatType must not be null, because handleTypeFriend calls equals on it for every friend row.
	 */
	public ChatRoomMessageAdapter(Context mContext,String chatType,List<ChatMessageDALEx> mData) {
		super(mContext,mData);
		imageLoader = QuaroraImageLoader.getInstance();
		lastAccount = CrmAppContext.getInstance().getLastOriginalAccount();
		this.chatType = chatType;
		addItemType(Type_System_Me, R.layout.item_chatroom_system);
		addItemType(Type_System_Friend, R.layout.item_chatroom_system);
		addItemType(Type_Text_Me, R.layout.item_chatroom_text_me);
		addItemType(Type_Text_Friend, R.layout.item_chatroom_text_friend);
		addItemType(Type_Location_Me, R.layout.item_chatroom_location_me);
		addItemType(Type_Location_Friend, R.layout.item_chatroom_location_friend);
		addItemType(Type_Pic_Me, R.layout.item_chatroom_photo_me);
		addItemType(Type_Pic_Friend, R.layout.item_chatroom_photo_friend);
		addItemType(Type_Voice_Me, R.layout.item_chatroom_voice_me);
		addItemType(Type_Voice_Friend, R.layout.item_chatroom_voice_friend);
		// File messages reuse the text layouts, matching handleTypeFileMe and
		// handleTypeFileFriend, which bind them as text.
		addItemType(Type_File_Me, R.layout.item_chatroom_text_me);
		addItemType(Type_File_Friend, R.layout.item_chatroom_text_friend);
	}

	/**
	 * The time header is handled first, then the row is dispatched on view type; each header
	 * decision is saved into the item with saveOrUpdate, so later binds only reapply the stored
	 * TimeVisible value.
	 */
	@Override
	protected void bindView(BaseRecyclerViewHolder holder, final ChatMessageDALEx item,
			final int position) {
		
		//##, 分发时间   【文本，位置信息，图片，语音】类型显示时间
		TextView timeView =holder.getView(R.id.item_chatroom_time);
		timeView.setText(CoreTimeUtils.parseDate(item.getReccreated()));
		
		// Fast path: an item whose visibility was already decided just reapplies it, except at
		// position 1, which always goes through the full logic.
		if(item.getTimeVisible() != ChatMessageDALEx.TimeVisible_NotInit && position != 1 ){
			timeView.setVisibility(item.getTimeVisible() == ChatMessageDALEx.TimeVisible_Visible ? View.VISIBLE : View.GONE);
		}else{
			//序列化 item 的 时间逻辑
			if(position < lastpostion && position != 0){
				// Binding a lower position than the previous bind (other than 0) reapplies the
				// stored value without looking at neighbours; a NotInit value shows as GONE.
				timeView.setVisibility(item.getTimeVisible() == ChatMessageDALEx.TimeVisible_Visible ? View.VISIBLE : View.GONE);
			}else{
				//初始填充一页结束, 设置第一条可见
				if(item.getTimeVisible() == ChatMessageDALEx.TimeVisible_NotInit ){
					// A first-time item starts hidden and is saved as InVisible, so it is not
					// decided again.
					timeView.setVisibility(View.GONE);
					item.setTimeVisible(ChatMessageDALEx.TimeVisible_InVisible);
					item.saveOrUpdate();
				}else{
					timeView.setVisibility(item.getTimeVisible() == ChatMessageDALEx.TimeVisible_Visible ? View.VISIBLE : View.GONE);
				}
				// Position 0 is forced visible only when it is the sole item; otherwise it keeps
				// the state set above.
				if(position == 0){
					if(getItemCount() == 1){
						timeView.setVisibility(View.VISIBLE);
						item.setTimeVisible(ChatMessageDALEx.TimeVisible_Visible);
						item.saveOrUpdate();
					}
				}else if(getItemCount()>0){
					// Seconds between the previous item's creation time and this item's, previous
					// minus current: a previous item at 10:05:00 and this one at 10:03:30 gives
					// 90, which is over 60. The previous row's time is then shown and saved as
					// Visible, but only when that row was bound just before (position ==
					// lastpostion+1), so that lastTimeTextView belongs to it.
					long timeDif = (CoreTimeUtils.date2Long(mData.get(position-1).getReccreated())- CoreTimeUtils.date2Long(item.getReccreated()))/1000;
					//大于一分钟,显示时间
					if(timeDif > 60 && lastTimeTextView != null &&  position == lastpostion+1 ){
						lastTimeTextView.setVisibility(View.VISIBLE);
						mData.get(position-1).setTimeVisible(ChatMessageDALEx.TimeVisible_Visible);
						mData.get(position-1).saveOrUpdate();
					}
					//最后一条 显示时间
					if(position == getItemCount()-1){
						// The last item always shows its time and stores Visible.
						timeView.setVisibility(View.VISIBLE);
						item.setTimeVisible(ChatMessageDALEx.TimeVisible_Visible);
						item.saveOrUpdate();
					}
				}	
			}
		}
		// Remembered for the next bindView call; these two fields are the only link between
		// consecutive binds.
		lastTimeTextView = timeView;
		lastpostion = position;

		//消息 展示
		switch (holder.getItemViewType()) {
		// Each handler reads only the view ids of its own layout, so a type must keep mapping to
		// the layout registered for it in the constructor.
		case Type_Text_Me:
			handleTypeTextMe(holder, item, position);
			break;
		case Type_Text_Friend:
			handleTypeTextFriend(holder, item, position);
			break;
		case Type_Pic_Me:
			handleTypePicMe(holder, item, position);
			break;
		case Type_Pic_Friend:
			handleTypePicFriend(holder, item, position);
			break;
		case Type_Location_Me:
			handleTypeLocationMe(holder, item, position);
			break;
		case Type_Location_Friend:
			handleTypeLocationFriend(holder, item, position);
			break;
		case Type_Voice_Me:
			handleTypeVoiceMe(holder, item, position);
			break;
		case Type_Voice_Friend:
			handleTypeVoiceFriend(holder, item, position);
			break;
		case Type_File_Me:
			handleTypeFileMe(holder, item, position);
			break;
		case Type_File_Friend:
			handleTypeFileFriend(holder, item, position);
			break;
		case Type_System_Me:
			handleTypeSystemMe(holder, item, position);
			break;
		case Type_System_Friend:
			handleTypeSystemFriend(holder, item, position);
			break;
		default:
			break;
		}
	}


	/**
	 * 处理系统消息
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeSystemMe(BaseRecyclerViewHolder holder, ChatMessageDALEx item,
                                    int position) {
		
		// Text comes from ChatMessageDALEx.dealSystemMessage; the Me and Friend system types share
		// one layout and bind the same way.
		TextView text = holder.getView(R.id.item_chatroom_systemmsg);
		text.setText(ChatMessageDALEx.get().dealSystemMessage(item));
	}

	/**
	 * 处理 自己文本消息
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeTextMe(BaseRecyclerViewHolder holder, ChatMessageDALEx item,
                                  int position) {
		// The shared own-row header runs first: send status, resend click, avatar and its click.
		handleTypeMe(holder, item, position);
		
		TextView msgText =holder.getView(R.id.item_chatroom_mycontent_text);
		msgText.setText(item.getChatcon());

	}
	
	/**
	 * 处理 位置消息
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeLocationMe(BaseRecyclerViewHolder holder,final ChatMessageDALEx item,
                                      int position) {
		handleTypeMe(holder, item, position);

		// Own and friend location rows differ only in which TextView receives the address.
		bindLocation(holder, item, holder.getView(R.id.item_chatroom_mycontent_locationaddress));
	}

	/**
	 * Shows a location message's address in tview and opens it on the map when the row is tapped.
	 */
	private void bindLocation(BaseRecyclerViewHolder holder, final ChatMessageDALEx item, TextView tview) {
		// Location content is expected as three ';'-separated fields; only the third is shown,
		// while the whole string is passed to the map service.
		String [] infos = item.getChatcon()!=null ? item.getChatcon().split(";") : null;
		// Any other field count, including null content, gets the fallback text.
		if (infos != null && infos.length == 3){
			tview.setText(infos[2]);
			holder.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { 
					QuaroraMapService.showAddress(mContext, item.getChatcon());
				}
			});
		}else{
			tview.setText("无法获取地址");
			// The listener is cleared because the row view is recycled and could still carry a map
			// click from an earlier location item.
			holder.getConvertView().setOnClickListener(null);
		}
	}
	
	
	/**
	 * 处理 语音消息
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeVoiceMe(BaseRecyclerViewHolder holder, ChatMessageDALEx item,
                                   int position) {
		handleTypeMe(holder, item, position);
		
		//未点开标识
		View point = holder.getView(R.id.item_chatroom_my_voice_point);
		
		TextView voicsecond =holder.getView(R.id.item_chatroom_mycontent_voicesecond);
		TextView space =holder.getView(R.id.item_chatroom_mycontent_lengthspace);
		
		ImageView voiceimg  = holder.getView(R.id.item_chatroom_mycontent_voiceimg);
		View voicelayout = holder.getView(R.id.item_chatroom_mycontent_voicelayout);
		
		// The cast needs mContext to be an Activity, and it runs outside the try, so any other
		// Context throws here. The length bar's width is capped at the screen width in dp minus
		// 240: a 360 dp screen leaves 120 dp.
		int widpx = CoreScreenUtil.getWidHei( (Activity)mContext ).widthPixels;
		int widdp = CoreScreenUtil.px2dip(mContext, widpx);
		int max = widdp-240;
		space.setMaxWidth(CoreScreenUtil.dip2px(mContext, max));
		//##， 消息 格式，时长;地址
		try {
			// Content must be exactly "seconds;url"; anything else clears the duration text and
			// the click, so the row cannot play another message's clip.
			if(TextUtils.isEmpty(item.getChatcon())||item.getChatcon().split(";").length != 2 ){
				voicsecond.setText("");
				voicelayout.setOnClickListener(null);
				return;
			}
			String [] infos = item.getChatcon().split(";");
			String second = infos[0];
			String url    = infos[1];
			// A duration of 8 shows as 8''.
			voicsecond.setText(second+"''");
			//整型转换失败时，长度为0
			String spaces = "";
			try {
				StringBuilder str = new StringBuilder();
				// Bar length is four spaces per second, stopping once the string length reaches
				// maxChars, which is the cap converted to pixels and used as a character count; 5
				// seconds gives 20 spaces. A non-numeric duration throws NumberFormatException,
				// which is caught below and leaves the bar empty.
				int count = Integer.valueOf(second);
				int maxChars = CoreScreenUtil.dip2px(mContext, max);
				for (int i = 0; i < count && str.length() < maxChars; i++) {
					str.append("    ");
				}
				spaces = str.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			space.setText(spaces);
			// The player status for this url at bind time decides the progress bar, the animated
			// icon and the tap action; the listener keeps this same snapshot.
			ChatVoicePlayer.Status st = ChatVoicePlayer.getInstance().getStatus(url);
			voicelayout.setOnClickListener(new VoicePlayOnClickListener(url, item,st));
			boolean isDownLoading = (st == ChatVoicePlayer.Status.Downloading); 
			boolean isPlaying     = (st == ChatVoicePlayer.Status.Playing); 
			ProgressBar progress  = holder.getView(R.id.item_chatroom_my_sendstatus_sending);
			if(isDownLoading){
				progress.setVisibility(View.VISIBLE);
			}else{
				progress.setVisibility(View.GONE);
			}
			if(isPlaying){
				voiceimg.setImageResource(R.drawable.img_voice_right_anim);
				// The anim drawable must be an AnimationDrawable for this cast; starting it runs
				// the wave animation while the clip plays.
				AnimationDrawable anim = (AnimationDrawable) voiceimg.getDrawable();
				anim.start();
			}else{
				voiceimg.setImageResource(R.drawable.img_voice_right);
			}

			//播放过,点开就取消
			boolean isplay=  ( VoiceReadStatusDALEx.get().readStatusOf(item.getChatmsgid()) == 1);
			if( !isPlaying && !isDownLoading && !isplay  ){
				point.setVisibility(View.VISIBLE);
			}else{
				point.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
	
	/**
	 * 语音播放触发点击事件
	 */
	class VoicePlayOnClickListener implements  View.OnClickListener{
		
		/**
		 * Url, message and player status captured when the row was bound; a new listener is
		 * created on every bind, so they follow the latest bind.
		 */
		String url ;
		ChatMessageDALEx dalex;
		ChatVoicePlayer.Status status;
		
		public VoicePlayOnClickListener(String url,ChatMessageDALEx ex,ChatVoicePlayer.Status status){
			this.url = url;
			this.dalex = ex;
			this.status = status;
		}
		@Override
		public void onClick(View v) {
			
			if(TextUtils.isEmpty(url)){
			 return;	
			}
			
			// If the row was playing when bound, a tap stops the player. Otherwise the tap
			// registers a status listener and then plays, so the listener is already in place when
			// playback reports its state; only onPlaying does any work.
			if(status == ChatVoicePlayer.Status.Playing){
				ChatVoicePlayer.getInstance().stopAndDestory();
			}else{
				ChatVoicePlayer.getInstance().setOnStatusChangeListener(new VoicePlayer.OnStatusChangeListener() {
					@Override
					public void onStop() {
						
					}
					// Saving the read state is what hides the unread dot on the next bind of this
					// message.
					@Override
					public void onPlaying(String murl) {

						//标记为已播放
						VoiceReadStatusDALEx.get().updateReadStatus(dalex.getChatmsgid());
					}
					@Override
					public void onCompletion() {
					}
				});
				ChatVoicePlayer.getInstance().play(url);
			}
		}
	}

	
	/**
	 * 文件消息按文本消息展示
	 * @param holder
	 * @param item
     * @param position
     */
	private void handleTypeFileMe(BaseRecyclerViewHolder holder, ChatMessageDALEx item,
                                  int position) {
		// Files have no layout of their own; the raw content text is shown.
		handleTypeTextMe(holder, item, position);
	}

	/**
	 * 处理自己图片消息
	 * @param holder
	 * @param item
     * @param position
     */
	private void handleTypePicMe(BaseRecyclerViewHolder holder, final ChatMessageDALEx item,
                                 int position) {
		handleTypeMe(holder, item, position);
		
		ImageView pic =holder.getView(R.id.item_chatroom_mycontent_pic);

		// The picture id is the "URL" entry of the map that paresContent builds from the item; the
		// cast assumes that entry is a String.
		String	id =  (String) ChatMessageDALEx.get().paresContent(item).get("URL");
		final boolean isEmpy = (id == null || id.equals("") );
		
		
		try {
			final Intent intent = new Intent();
			intent.setClass(mContext, ImageViewPagerActivity.class);
			final List<ImageUri> uris = new ArrayList<ImageUri>();
			
			// The image is reset to the default first, since the holder may be recycled from
			// another picture row.
			pic.setImageResource(R.drawable.img_upload_default_right);
			
			// A FileDALEx on the item means a local copy. If the file exists it is shown from disk
			// and the viewer gets the local path with saveAble false; if it does not, the default
			// image stays and the intent carries no image extras.
			if(item.getFileDALEx() !=null ){
				final FileDALEx dal = item.getFileDALEx();
				if(dal.isFileExists(dal)){
					imageLoader.displayImage(ImageScheme.Scheme.FILE.wrap( dal.getPath()), pic, option_my);
					uris.add(new ImageUri("", dal.getPath()));
					intent.putExtra( "ImageUriParams", new ImageUriParams(uris));
					intent.putExtra( "saveAble", false);
				}
			}else{
				// No local file and no id: the fail image, a single empty ImageUri and saveAble
				// true.
				if(isEmpy){
					pic.setImageResource(R.drawable.img_upload_fail_right);
					uris.add(new ImageUri("", ""));
					intent.putExtra( "ImageUriParams", new ImageUriParams(uris));
					intent.putExtra( "saveAble", true);
				}else{
					// Otherwise the picture is loaded by id from the file service, and the viewer
					// gets a service address for the same id without the filetype parameter and no
					// saveAble extra.
					imageLoader.displayImage("http://files.example:701/api/fileservice/read?filetype=2&fileid=" + id, pic, option_my);
					uris.add(new ImageUri("http://files.example:701/api/fileservice/read?fileid=" + id, ""));
					intent.putExtra( "ImageUriParams", new ImageUriParams(uris));
				}
			}
			
			// A tap opens ImageViewPagerActivity with whatever extras were set above; the intent
			// is built on each bind, so it matches this row.
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(intent);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 如果是自己的消息首先设置类型
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeMe(BaseRecyclerViewHolder holder, final ChatMessageDALEx item,
                              int position) {
		//消息发送状态
		ImageView sendstatus_failed =holder.getView(R.id.item_chatroom_my_sendstatus_failed);
		ProgressBar  sendstatus_sending =holder.getView(R.id.item_chatroom_my_sendstatus_sending);
		ImageView iconimg  =holder.getView(R.id.item_chatroom_my_icon);
		setMessageStatus(item,sendstatus_sending,sendstatus_failed);
		
		//展示 失败点击，重新发送
		sendstatus_failed.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resends and then refreshes the whole list, so every row's status views are
				// rebound.
				item.reSentMessage(mContext,item);
				notifyDataSetChanged();
			}
		});

		// The avatar and the detail page both use the contact found by the creator id, passed as a
		// string.
		final ContactDALExNew contact =(ContactDALExNew) ContactDALExNew.get().findById(item.getReccreator()+"");

		String iconstr = contact.getUsericon();
		// Icons that already carry the HEADIMG scheme load as they are; any other value, including
		// an empty one, is treated as a file id on the file service.
		if(!TextUtils.isEmpty(contact.getUsericon()) && contact.getUsericon().startsWith(ImageScheme.Scheme.HEADIMG.getScheme())){
			imageLoader.displayImage(iconstr, iconimg);
		}else{
			imageLoader.displayImage("http://files.example:701/api/fileservice/read?filetype=1&fileid=" + iconstr, iconimg);
		}

		//查看人物详细信息
		iconimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactDetail(contact);
			}
		});
	}

	/**
	 * 处理 对方系统消息
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeSystemFriend(BaseRecyclerViewHolder holder, ChatMessageDALEx item,
                                        int position) {
		
		TextView text = holder.getView(R.id.item_chatroom_systemmsg);
		text.setText(ChatMessageDALEx.get().dealSystemMessage(item));
	}

	/**
	 * 处理 对方文本消息
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeTextFriend(BaseRecyclerViewHolder holder, ChatMessageDALEx item,
                                      int position) {
		handleTypeFriend(holder, item, position);
		
		TextView msgText =holder.getView(R.id.item_chatroom_friendcontent_text);
		msgText.setText(item.getChatcon());
	}
	
	
	/**
	 * 处理 对方位置消息
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeLocationFriend(BaseRecyclerViewHolder holder,final ChatMessageDALEx item,
                                          int position) {
		//公用头信息
		handleTypeFriend(holder, item, position);

		bindLocation(holder, item, holder.getView(R.id.item_chatroom_friendcontent_locationaddress));
	}

	
	/**
	 * 处理 对方语音消息
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeVoiceFriend(BaseRecyclerViewHolder holder, final ChatMessageDALEx item,
                                       int position) {
		
		// Same steps as handleTypeVoiceMe, with the friend-side view ids and the left-facing voice
		// drawables.
		handleTypeFriend(holder, item, position);
		
		View point =holder.getView(R.id.item_chatroom_friend_voice_point);
		
		TextView voicsecond  = holder.getView(R.id.item_chatroom_friendcontent_voicesecond);
		TextView space =holder.getView(R.id.item_chatroom_friendcontent_lengthspace);
		
		ImageView voiceimg  = holder.getView(R.id.item_chatroom_friendcontent_voiceimg);
		View voicelayout = holder.getView(R.id.item_chatroom_friendcontent_voicelayout);
		
		int widpx = CoreScreenUtil.getWidHei( (Activity)mContext ).widthPixels;
		int widdp = CoreScreenUtil.px2dip(mContext, widpx);
		
		int max = widdp-240;
		space.setMaxWidth(CoreScreenUtil.dip2px(mContext, max));
		
		try {
			
			if(TextUtils.isEmpty(item.getChatcon())||item.getChatcon().split(";").length != 2 ){
				voicsecond.setText("");
				voicelayout.setOnClickListener(null);
				return;
			}
			
			
			String [] infos = item.getChatcon().split(";");
			String second = infos[0];//时长
			String url    = infos[1];
			voicsecond.setText(second+"''");

			//整型转换失败时，长度为0
			String spaces = "";
			try {
				StringBuilder str = new StringBuilder();
				int count = Integer.valueOf(second);
				int maxChars = CoreScreenUtil.dip2px(mContext, max);
				for (int i = 0; i < count && str.length() < maxChars; i++) {
					str.append("    ");
				}
				spaces = str.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			space.setText(spaces);
			
			
			ChatVoicePlayer.Status st = ChatVoicePlayer.getInstance().getStatus(url);
			
			voicelayout.setOnClickListener(new VoicePlayOnClickListener(url, item,st));
			
			boolean isDownLoading = (st == ChatVoicePlayer.Status.Downloading); 
			boolean isPlaying     = (st == ChatVoicePlayer.Status.Playing); 
			
			
			ProgressBar progress  = holder.getView(R.id.item_chatroom_friend_sendstatus_sending);
			if(isDownLoading){
				progress.setVisibility(View.VISIBLE);
			}else{
				progress.setVisibility(View.GONE);
			}

			if(isPlaying){
				voiceimg.setImageResource(R.drawable.img_voice_left_anim);
				AnimationDrawable anim = (AnimationDrawable) voiceimg.getDrawable();
				anim.start();
			}else{
				voiceimg.setImageResource(R.drawable.img_voice_left);
			}
			
			//播放过,点开就取消
			boolean isplay=  ( VoiceReadStatusDALEx.get().readStatusOf(item.getChatmsgid()) == 1);
			if( !isPlaying && !isDownLoading && !isplay  ){
				point.setVisibility(View.VISIBLE);
			}else{
				point.setVisibility(View.GONE);
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 文件消息按文本消息展示
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypeFileFriend(BaseRecyclerViewHolder holder, ChatMessageDALEx item,
                                      int position) {
		handleTypeTextFriend(holder, item, position);
	}

	/**
	 * 处理 对方图片消息
	 * @param holder
	 * @param item
	 * @param position
	 */
	private void handleTypePicFriend(BaseRecyclerViewHolder holder, final ChatMessageDALEx item,
                                     int position) {
		// Same branches as handleTypePicMe, with the left-side drawables and option_receive.
		handleTypeFriend(holder, item, position);
		
		ImageView pic =holder.getView(R.id.item_chatroom_friendcontent_pic);

		String id =  (String) ChatMessageDALEx.get().paresContent(item).get("URL");
		boolean isEmpy = (id == null || id.equals("") );
		
		try {
			final Intent intent = new Intent();
			intent.setClass(mContext, ImageViewPagerActivity.class);
			final List<ImageUri> uris = new ArrayList<ImageUri>();
			pic.setImageResource(R.drawable.img_upload_default_left);
			if(item.getFileDALEx() !=null ){
				final FileDALEx dal = item.getFileDALEx();
				if(dal.isFileExists(dal)){
					imageLoader.displayImage(ImageScheme.Scheme.FILE.wrap( dal.getPath()), pic, option_receive);
					uris.add(new ImageUri("", dal.getPath()));
					intent.putExtra( "ImageUriParams", new ImageUriParams(uris));
					intent.putExtra( "saveAble", false);
				}
			}else{
				if(isEmpy){
					pic.setImageResource(R.drawable.img_upload_fail_left);
					uris.add(new ImageUri("", ""));
					intent.putExtra( "ImageUriParams", new ImageUriParams(uris));
					intent.putExtra( "saveAble",true);
				}else{
					imageLoader.displayImage("http://files.example:701/api/fileservice/read?filetype=2&fileid=" + id, pic,option_receive);
					uris.add(new ImageUri("http://files.example:701/api/fileservice/read?fileid=" + id, ""));
					intent.putExtra( "ImageUriParams", new ImageUriParams(uris));
				}
			}
			
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(intent);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理朋友公用消息信息
	 * @param holder
	 * @param item
     * @param position
     */
	private void handleTypeFriend(BaseRecyclerViewHolder holder, final ChatMessageDALEx item,
                                  int position) {
		
		ImageView sendstatus_failed =holder.getView(R.id.item_chatroom_friend_sendstatus_failed);
		ProgressBar  sendstatus_sending =holder.getView(R.id.item_chatroom_friend_sendstatus_sending);
		ImageView iconimg  =holder.getView(R.id.item_chatroom_friend_icon);

		TextView name =holder.getView(R.id.item_chatroom_friend_name);
		setMessageStatus(item,sendstatus_sending,sendstatus_failed);
		sendstatus_failed.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.reSentMessage(mContext,item);
				notifyDataSetChanged();
			}
		});
		//单聊不显示，群聊显示
		if(chatType.equals(ChatMessageDALEx.ChatType_SingleChat)){
			// Single chat hides the sender name, and group and business chats show it; any other
			// chat type leaves whatever visibility the recycled view already had.
			name.setVisibility(View.GONE);
		}else if(chatType.equals(ChatMessageDALEx.ChatType_Group) || chatType.equals(ChatMessageDALEx.ChatType_BusinessChat)){
			name.setVisibility(View.VISIBLE);
		}
		name.setText(item.getXwsendername());

		final ContactDALExNew contact =(ContactDALExNew) ContactDALExNew.get().findById(item.getReccreator()+"");
		
		// With no contact found, the row gets the default avatar and no click, which also clears a
		// listener left by a recycled row.
		if(contact== null){
			iconimg.setImageResource(R.drawable.img_contact_default);
			iconimg.setOnClickListener(null);
		}else{
			String iconstr = contact.getUsericon();
			if(!TextUtils.isEmpty(iconstr) && iconstr.startsWith(ImageScheme.Scheme.HEADIMG.getScheme())){
				imageLoader.displayImage(iconstr, iconimg);
			}else{
				imageLoader.displayImage("http://files.example:701/api/fileservice/read?filetype=1&fileid=" + iconstr, iconimg);
			}
			iconimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showContactDetail(contact);
				}
			});
		}
	}
	
	/**
	 * Status 1 shows the sending spinner, 3 shows the failed icon, and 0, 2 or any other value
	 * hide both; INVISIBLE keeps their space, so the bubble does not shift between states.
	 */
	private void setMessageStatus(ChatMessageDALEx msg,View sendstatus_sending,View sendstatus_failed){
		 switch (msg.getMessageSendStatus()) {
		case 0:
		case 2:
			sendstatus_failed.setVisibility(View.INVISIBLE);
			sendstatus_sending.setVisibility(View.INVISIBLE);
			break;
		case 1:
			//发送中
			sendstatus_failed.setVisibility(View.INVISIBLE);
			sendstatus_sending.setVisibility(View.VISIBLE);
			break;
		case 3:
			//发送失败
			sendstatus_failed.setVisibility(View.VISIBLE);
			sendstatus_sending.setVisibility(View.INVISIBLE);
			break;
		default:
			sendstatus_failed.setVisibility(View.INVISIBLE);
			sendstatus_sending.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * 查看个人信息
	 */
	private void showContactDetail(ContactDALExNew cdalen) {
		// A userid whose string equals the current account opens UserDetailActivity, and anyone
		// else opens ContactDetailActivity; both get the user id and from=Chatroom. The account is
		// read fresh here, unlike lastAccount.
		Intent intent = new Intent();
		if (cdalen != null && ("" + cdalen.getUserid()).equals(CrmAppContext.getInstance().getLastOriginalAccount())) {
			intent.setClass(mContext, UserDetailActivity.class);
		} else {
			intent.setClass(mContext, ContactDetailActivity.class);
		}
		intent.putExtra("id", cdalen.getUserid());
		intent.putExtra("from", "Chatroom");
		mContext.startActivity(intent);
	}
	

	@Override
	protected int getItemMultiViewType(int position) {

		// Called by the base adapter for each position before binding, so a contact lookup runs
		// per call.
		ChatMessageDALEx ex = mData.get(position);

		//头像  判断显示
		ContactDALExNew contact =(ContactDALExNew) ContactDALExNew.get().findById(ex.getReccreator()+"");
	
		//特殊用来标识是否是自己的说话
		boolean ismyspeak =( (contact!= null) && String.valueOf(ex.getReccreator()).equals(lastAccount)  );
		// A row counts as mine only when the creator has a contact record and its id equals
		// lastAccount, so an unknown creator always gets a Friend type; any msgtype above 1 is a
		// system row, checked before contype.
		if(ex.getMsgtype() > 1 ){
			return ismyspeak ? Type_System_Me : Type_System_Friend;
		}
		// contype 2 is a picture, 3 voice, 4 location and 5 a file; every other value, including 0
		// and 1, is treated as text.
		switch (ex.getContype()) {
		case 2: //图片
			return ismyspeak ? Type_Pic_Me : Type_Pic_Friend;
		case 3: //语音
			return ismyspeak ? Type_Voice_Me : Type_Voice_Friend;
		case 4: //位置
			return ismyspeak ? Type_Location_Me : Type_Location_Friend;
		case 5: //文件
			return ismyspeak ? Type_File_Me : Type_File_Friend;
		default:
			return ismyspeak ? Type_Text_Me : Type_Text_Friend;
		}
	}

}
