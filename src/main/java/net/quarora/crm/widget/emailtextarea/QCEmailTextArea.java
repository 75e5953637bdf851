package net.quarora.crm.widget.emailtextarea;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.quarora.widgetlib.common.adapter.BaseViewCommonAdapter;
import com.quarora.widgetlib.common.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALExNew;

@SuppressWarnings("all")
public class QCEmailTextArea extends AppCompatMultiAutoCompleteTextView {
	/**
	 * When false, allowInputTextControl caps the text at its current length so nothing more can be
	 * typed; appendContent lifts the cap for the length of its own appends.
	 */
	private boolean mIsAllowInputText = true;// 是否允許手動輸入
	/**
	 * Cleared by appendContent so the chip that addDirtyObj builds from a programmatic entry does
	 * not fire mAddObjListener; addDirtyObj sets it back to true after each chip it handles.
	 */
	private boolean isInPutValue = true;//是否是手动输入的值
	/**
	 * One entity per chip, in text order; start and end are character offsets that include the
	 * trailing separator, and each start equals the previous end.
	 */
	private ArrayList<ChooseObjEntity> mChooseObjList;// 選中對象集合
	private OnAddObjListener mAddObjListener;// 添加事件接口
	private OnDeleteObjListener mDeleteObjListener;// 刪除事件接口

	private static final String EmailRegex = "@[A-Za-z0-9.-]+\\.[A-Za-z]{2,5}";

	// RoundRect
	private int mRoundRectPaddingLeft;
	private int mRoundRectPaddingRight;
	private int mRoundRectPaddingTop;
	private int mRoundRectPaddingBottom;
	private int mRoundRectRadiusX;
	private int mRoundRectRadiusY;
	// Text
	private int mTextSize;
	// dirty text color
	private int mDirtyTextBgColor;
	private int mDirtyTextFgColor;

	/**
	 * Chip colors: the unselected pairs here and the selected pairs below, each split into dirty
	 * and valid; updateText and drawable2Text pick among them.
	 */
	private int mValidTextBgColor;
	private int mValidTextFgColor;

	private int mDirtySelectedTextBgColor;
	private int mDirtySelectedTextFgColor;

	private int mValidSelectedTextBgColor;
	private int mValidSelectedTextFgColor;


	/**
	 * Backing list handed to the adapter in init; the filter's results replace its content through
	 * refreshList.
	 */
	private List<EmailContactListModel> data = new ArrayList<>();
	/**
	 * Address to model for the latest suggestion list, rebuilt by refreshList; terminateToken
	 * looks the chosen address up here.
	 */
	private Map<String, EmailContactListModel> dataMap = new HashMap<String, EmailContactListModel>();
	/**
	 * Key of each added entry to its model, in insertion order; appendContent skips keys already
	 * present, and addDirtyObj uses it to show a model's name instead of the raw text. The stored
	 * model can be null when a chosen address was not in dataMap.
	 */
	private Map<String, EmailContactListModel> resultMap = new LinkedHashMap<String, EmailContactListModel>();


	public QCEmailTextArea(Context context) {
		this(context,null);
	}

	public QCEmailTextArea(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
	}

	/**
	 * All constructors end here; the IME listener makes Done, Next and unspecified actions finish
	 * a typed entry by appending ';', which the text watcher then turns into a chip.
	 */
	public QCEmailTextArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		registerListener();
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if( actionId == EditorInfo.IME_ACTION_DONE ||
						actionId == EditorInfo.IME_ACTION_NEXT ||
						actionId == EditorInfo.IME_ACTION_NONE
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					Editable text = getEditableText();
					int len = text.length();
					// Only texts of two or more characters are terminated, and nothing is added
					// when the text already ends with the separator.
					if(len>1){
						char lastInput = text.charAt(len - 1);
						if(lastInput!=';'){
							// This append fires afterTextChanged, so addDirtyObj converts the
							// pending text at once; returning true marks the action as handled.
							getEditableText().append(";");
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		// Pinning the caret to the end keeps every edit after the last chip, which the offset
		// bookkeeping in mChooseObjList depends on.
		Editable text = getEditableText();
		setSelection(text.length());
	}

	/**
	 * Threshold 1 shows suggestions after one typed character; tokens are split on ';', and the
	 * initial length filter follows mIsAllowInputText.
	 */
	private void init() {
		this.setThreshold(1);
		recoverDefaultValues();
		// create chooseObjList
		mChooseObjList = new ArrayList<ChooseObjEntity>();
		// create tokenizer
		this.setTokenizer(new CustomTokenizer(';'));
		//下拉候选框偏移
		setDropDownVerticalOffset(10);
		//填充数据
		setAdapter(new EmailContactListAdapter(getContext(), data));
		// init allow input text
		allowInputTextControl();
	}

	/**
	 * Key, text, touch and focus handling all live in the inner classes below; the movement method
	 * is what routes taps to chips.
	 */
	private void registerListener() {
		setOnKeyListener(new AutoKeyListener());
		addTextChangedListener(new AutoTextChangedListener());
		setMovementMethod(new AutoLinkMovementMethod());
		setOnFocusChangeListener(new AutoFocusChangeListener());
	}

	/**
	 * Each new key becomes a valid (not dirty) chip, and its model is stored in resultMap before
	 * the append, so addDirtyObj, triggered by that append, finds it and shows the model's name
	 * when the model is not null.
	 */
	public void appendContent(Map<String, EmailContactListModel> map) {
		if (map == null || map.size()==0) return;
		Editable editable = this.getEditableText();
		// The cap set when manual input is off would otherwise reject the appended chips.
		forceAllowInputText();
		for(Map.Entry<String, EmailContactListModel> entry : map.entrySet()){
			if (resultMap.containsKey(entry.getKey())) {
				continue;
			}
			// Set for every new key, so the chip created by this append does not notify
			// mAddObjListener.
			isInPutValue = false;
			SpannableString spannableString = getSpannableString(false, entry.getKey(), null);
			resultMap.put(entry.getKey(), entry.getValue());
			editable.append(spannableString);
		}
		// Re-applies the cap at the new length when manual input is not allowed.
		allowInputTextControl();
	}

	public void setReadOnly() {
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setKeyListener(null);
	}

	/**
	 * Replaces rather than merges: without clearContent first, keys already in resultMap would be
	 * skipped.
	 */
	public void setContent(Map<String, EmailContactListModel> map) {
		clearContent();
		appendContent(map);
	}

	public void clearContent() {
		// Marking every chip selected lets each delete() call below remove the first selected one
		// and notify the delete listener for it.
		for(ChooseObjEntity objEntity : mChooseObjList){
			objEntity.isSelected = true;
		}
		int len = mChooseObjList.size();
		// The count is taken before the loop because each successful delete() shrinks the list.
		for(int i=0; i<len; i++){
			delete();
		}
		// Also clears any typed text left after the chips.
		getEditableText().clear();
		resultMap.clear();
	}

	/**
	 * Returns null, not an empty array, when no chip exists; otherwise the outKeys in chip order.
	 */
	public String[] getOutKeys() {
		if(mChooseObjList.isEmpty()) {
			return null;
		}else {
			String[] outKeys = new String[mChooseObjList.size()];
			for(int i=0; i<mChooseObjList.size(); i++){
				outKeys[i] = mChooseObjList.get(i).outKey;
			}
			return outKeys;
		}
	}

	/**
	 * The internal list itself is returned, so changes made by the caller alter the widget's
	 * state.
	 */
	public List<ChooseObjEntity> getChooseObjEntityList() {
		return mChooseObjList;
	}

	/**
	 * set allow input text
	 * @param allowInputText true :allow
	 */
	public void setAllowInputText(boolean allowInputText) {
		// Takes effect at once: turning it off freezes the text at its current length.
		this.mIsAllowInputText = allowInputText;
		allowInputTextControl();
	}

	/**
	 * get allow input text
	 * return allowInputText
	 */
	public boolean isAllowInputText() {
		return this.mIsAllowInputText;
	}

	public void setOnDeleteObjListener(OnDeleteObjListener onDeleteObjListener){
		this.mDeleteObjListener = onDeleteObjListener;
	}

	private OnLocalFocusChangeListener onLocalFocusChangeListener;

	public void setOnLocalFocusChangeListener(OnLocalFocusChangeListener onLocalFocusChangeListener) {
		this.onLocalFocusChangeListener = onLocalFocusChangeListener;
	}

	public void setOnAddObjListener(OnAddObjListener onAddObjListener){
		this.mAddObjListener = onAddObjListener;
	}

	public void recoverDefaultValues() {
		// default
		mDirtyTextBgColor = DefaultGlobal.DIRTY_TEXT_BG_COLOR;
		mDirtySelectedTextBgColor = DefaultGlobal.DIRTY_SELECTED_TEXT_BG_COLOR;
		mDirtyTextFgColor = Color.BLACK;
		mDirtySelectedTextFgColor = Color.WHITE;

		mValidTextBgColor = DefaultGlobal.VALID_TEXT_BG_COLOR;
		mValidSelectedTextBgColor = DefaultGlobal.VALID_SELECTED_TEXT_BG_COLOR;
		mValidTextFgColor = Color.BLACK;
		mValidSelectedTextFgColor = Color.WHITE;

		// Padding, corner radius and text size are passed unchanged to each new TextDrawable in
		// getTextDrawable.
		mRoundRectPaddingLeft    = 5;
		mRoundRectPaddingRight   = 5;
		mRoundRectPaddingTop     = 2;
		mRoundRectPaddingBottom  = 2;
		mRoundRectRadiusX        = 10;
		mRoundRectRadiusY        = 10;
		mTextSize                = 14;
	}

	/**
	 * when activity destroy, call this clear the memory
	 */
	public void onDestroy() {
		// Drawable callbacks are detached so the drawables stop referring to this view.
		for (ChooseObjEntity chooseObj : mChooseObjList) {
			chooseObj.drawable.setCallback(null);
			chooseObj.drawable = null;
		}
		// clear
		mChooseObjList.clear();
		resultMap.clear();
		dataMap.clear();
		// No method that reads mChooseObjList may be called after this.
		mChooseObjList = null;
	}

	/**
	 * 100000 serves as a practical no-limit value.
	 */
	private void forceAllowInputText() {
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(100000);
		setFilters(filters);
	}

	private void allowInputTextControl() {
		InputFilter[] filters = new InputFilter[1];
		int length = getEditableText().length();
		// With input disallowed the cap equals the current length, so further typed characters are
		// rejected while deletions still go through.
		int filterLength = !mIsAllowInputText ? length
				: 100000;
		filters[0] = new InputFilter.LengthFilter(filterLength);
		setFilters(filters);
	}

	private static final String customString = ";";//示例用;  可根据需要自己定义

	private char customChar = ';';

	private SpannableString getSpannableString(SpannableString mSpan) {
		return getSpannableString(mSpan, ";");
	}

	private SpannableString getSpannableString(SpannableString mSpan, String customStr) {
		SpannableString ss = new SpannableString(mSpan + customStr);
		// Spans are copied at the same offsets, so the separator stays plain text outside the
		// image.
		TextUtils.copySpansFrom(mSpan, 0, mSpan.length(), Object.class, ss, 0);
		return ss;
	}

	private SpannableString getSpannableString(boolean isDirty, String obj, ChooseObjEntity objEntity) {
		return getSpannableString(isDirty, obj, null, objEntity);
	}

	/**
	 * Builds a chip from obj and returns it with the trailing separator; a null drawable gets a
	 * new one in the colors for isDirty.
	 */
	private SpannableString getSpannableString(boolean isDirty, String obj, TextDrawable drawable, ChooseObjEntity objEntity) {
		return getSpannableString(getUncompleteSpanStr(isDirty, getValue(obj), drawable, objEntity));
	}


	private SpannableString getUncompleteSpanStr(boolean isDirty, String obj, TextDrawable drawable, ChooseObjEntity objEntity) {
		return getUncompleteSpanStr(isDirty, obj, null, drawable, objEntity);
	}

	/**
	 * The span covers obj only; a non-empty outKey is appended after it as plain text.
	 */
	private SpannableString getUncompleteSpanStr(boolean isDirty, String obj, String outKey, TextDrawable drawable, ChooseObjEntity objEntity) {
		if (drawable == null)
			drawable = getTextDrawable(isDirty, obj);
		SpannableString spannableString;
		//如果outKey不为空  则把outKey拼接在显示信息后
		if (outKey != null && !"".equals(outKey)) {
			spannableString = new SpannableString(obj + outKey);
		} else
			spannableString = new SpannableString(obj);
		AutoClickableImageSpan span = new AutoClickableImageSpan(drawable);
		span.setDirty(isDirty);
		span.setChooseObjEntity(objEntity);
		// INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join it, while text inserted
		// at its end stays outside.
		spannableString.setSpan(span, 0, obj.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * Returns everything after the last ')'; with no ')' lastIndexOf gives -1, so the whole string
	 * comes back.
	 */
	public String getOutKey(SpannableString spannableString){
		String spanStr = spannableString.toString();
		return spanStr.substring(spanStr.lastIndexOf(")")+1);
	}

	/**
	 * Colors come from the unselected dirty or valid pair; selected colors are applied later by
	 * updateText.
	 */
	private TextDrawable getTextDrawable(boolean isDirty, String obj) {
		TextDrawable drawable = new TextDrawable(getContext(), obj);
		if (isDirty) {
			drawable.setTextBgColor(mDirtyTextBgColor);
			drawable.setTextFgColor(mDirtyTextFgColor);
		} else {
			drawable.setTextBgColor(mValidTextBgColor);
			drawable.setTextFgColor(mValidTextFgColor);
		}
		drawable.setTextSize(mTextSize);
		drawable.setPadding(mRoundRectPaddingLeft, mRoundRectPaddingRight,
				mRoundRectPaddingTop, mRoundRectPaddingBottom);
		drawable.setRoundRectRadius(mRoundRectRadiusX, mRoundRectRadiusY);
		drawable.setBounds();
		return drawable;
	}

	/**
	 * confirm the input object
	 *
	 * @param mSpan
	 * @param outKey
	 */
	private void confirmInput(SpannableString mSpan, String outKey) {
		// Records a chip that is about to be appended at the end of the text; the caller must
		// append mSpan right after, or the offsets stop matching the text.
		String objName = mSpan.toString();
		ChooseObjEntity objEntity = new ChooseObjEntity();
		objEntity.name = objName;
		objEntity.outKey = outKey;
		// 第一個對象
		if (mChooseObjList.isEmpty()) {
			objEntity.start = 0;
		} else {
			objEntity.start = mChooseObjList.get(mChooseObjList.size() - 1).end;
		}
		objEntity.end = objEntity.start + objName.length();
		mChooseObjList.add(objEntity);
		// mSpan must carry an AutoClickableImageSpan starting at offset 0; its drawable and dirty
		// flag become the entity's.
		AutoClickableImageSpan[] spans = mSpan.getSpans(0,
				objName.length(), AutoClickableImageSpan.class);
		objEntity.drawable = (TextDrawable) spans[0]
				.getDrawable();
		objEntity.isDirty = spans[0].isDirty();
		// Linking the span back to the entity lets a tap on the chip find and toggle it.
		spans[0].setChooseObjEntity(objEntity);
	}

	/**
	 * delete the selected object
	 */
	private boolean delete() {
		// Backs the Backspace key: true consumes the key, while false lets the view delete typed
		// characters normally.
		Editable editable = getEditableText();
		if (!mChooseObjList.isEmpty()) {
			for (ChooseObjEntity objEntity : mChooseObjList) {
				// The first selected chip in list order is removed, and the delete listener gets
				// its outKey before the text is cut.
				if (objEntity.isSelected) {
					if (mDeleteObjListener != null)
						mDeleteObjListener
								.delete(objEntity.outKey);
					deleteTextAndObj(editable, objEntity);
					// Later chips shift left to close the gap in the offsets.
					resetChooseObjList();
					allowInputTextControl();
					return true;
				}
			}
			// process last obj
			ChooseObjEntity objEntity = mChooseObjList.get(mChooseObjList
					.size() - 1);
			// With no typed text after the last chip, the first Backspace only highlights that
			// chip; the next one removes it through the loop above.
			if (objEntity.end == editable.length()) {
				if (objEntity.isSelected) {
					deleteTextAndObj(editable, objEntity);
				} else {
					updateText(objEntity);
				}
				return true;
			}
		}
		// Typed text after the last chip, or no chips at all, falls through to normal key
		// handling.
		return false;
	}

	/**
	 * Order matters: the text range is cut while the entity still holds its offsets, and only then
	 * is it dropped from the list and from resultMap.
	 */
	private void deleteTextAndObj(Editable editable, ChooseObjEntity objEntity) {
		deleteText(editable, objEntity);
		objEntity.drawable.setCallback(null);
		objEntity.drawable = null;
		mChooseObjList.remove(objEntity);
		resultMap.remove(objEntity.outKey);
	}


	/**
	 * 删除字符
	 * @param editable
	 * @param objEntity
	 */
	private void deleteText(Editable editable, ChooseObjEntity objEntity) {
		removeSpan(editable, objEntity);
		// Skips the range delete when the text is already empty.
		if (!(editable + "").equals("")) {
			editable.delete(objEntity.start, objEntity.end);
		}
	}

	/**
	 * The range from start to end includes the separator, so every image span in it is removed.
	 */
	private void removeSpan(Editable editable, ChooseObjEntity objEntity) {
		AutoClickableImageSpan[] spans = editable.getSpans(objEntity.start,
				objEntity.end, AutoClickableImageSpan.class);
		for (int i = 0; spans != null && i < spans.length; i++) {
			editable.removeSpan(spans[i]);
		}
	}

	/**
	 * Keeps each chip's length and restacks the chips from 0: chips at 0-7, 7-14 and 14-20 become
	 * 0-7 and 7-13 once the middle one is gone.
	 */
	private void resetChooseObjList() {
		// reset
		if (!mChooseObjList.isEmpty()) {
			int offset = 0;
			for (ChooseObjEntity mChooseObj : mChooseObjList) {
				int len = mChooseObj.end - mChooseObj.start;
				mChooseObj.start = offset;
				mChooseObj.end = mChooseObj.start + len;
				offset = mChooseObj.end;
			}
		}
	}

	/**
	 * Runs on every text change: first text ended by ';' becomes a chip, then stray text starting
	 * with the separator is dropped.
	 */
	private synchronized void dealDirty() {
		//处理脏数据
		addDirtyObj();
		clearDirtyData();
	}
	/**
	 * Used on focus loss: the text after the last chip becomes a chip even without a terminating
	 * ';', while text that already ends with ';' is left to addDirtyObj.
	 */
	private void dealInput(){
		Editable editable=this.getEditableText();
		int len=editable.length();
		if(len>1){
			char lastInput = editable.charAt(len - 1);//输入的最后一个字符
			char lastTnput = editable.charAt(len - 2);//上次为输入的字符
			if(lastInput==';'){//最后一个字符是;
				return;
			}
			//处理非联想词模式
			String value = null;
			// With no chips yet, the whole trimmed text is the entry, and the field is emptied
			// before the chip is appended.
			if(mChooseObjList.isEmpty()) {//输入第一个联想词
				value = editable.subSequence(0, len).toString().trim();//转换为字符串 并去除多余空格
				editable.delete(0, len);
			}else{
				ChooseObjEntity lastObj=mChooseObjList.get(mChooseObjList.size()-1);
				int lastPf = lastObj.end;
				// Text after the last chip is taken only when some exists and the character before
				// the last one is not a separator.
				if(lastTnput!=';'&&lastObj.end<len){
					value = editable.subSequence(lastPf, len).toString().trim();
					editable.delete(lastObj.end,len);
				}
			}
			if (!TextUtils.isEmpty(value)) {
				boolean isDirty = false;
				// An entry with no '@', or whose part from the last '@' fails EmailRegex, is shown
				// in the dirty colors but still added.
				int position = value.lastIndexOf("@");
				if(position == -1){
					isDirty = true;
				}else{
					isDirty = !checkEmailAddress(value.substring(value.lastIndexOf("@")));
				}
				SpannableString spannableString = getSpannableString(isDirty, value, null);
				String inputStr=spannableString.toString();
				// A duplicate outKey is dropped; its text was already deleted above, so it simply
				// disappears.
				if (checkExistEmailAddress(value)) {
					return;
				}
				// confirmInput must run before the append, since the text watcher fired by the
				// append compares against the new chip's end offset.
				confirmInput(spannableString, value);
				editable.append(spannableString);
				//相当于通过手动输入进行出发 add事件
				if(isInPutValue){//在点击确定和选中联动查询后要设为方法才能赋为true
					// Strips the separator from the chip text, so the listener gets the shown
					// value as both arguments.
					value = inputStr.substring(0,inputStr.length()-1);
					if (mAddObjListener != null) {
						mAddObjListener.add(value, value);
					}
				}

			}
		}

	}

	/**
	 * 添加脏数据
	 */
	private void addDirtyObj() {
		// 偵測哪一段是dirty input
		Editable editable=this.getEditableText();
		// The pending entry is the text between the last chip's end and a ';' just typed after a
		// character that is not a separator.
		int len=editable.length();
		if(len>1){
			char lastInput = editable.charAt(len-1);//输入的最后一个字符
			char lastTnput = editable.charAt(len-2);//上次为输入的字符
			//处理非联想词模式
			String value = null;
			if(mChooseObjList.isEmpty()){//输入第一个联想词
				if(lastInput==';'&&lastTnput!=';'){
					value = editable.subSequence(0, len - 1).toString().trim();//转换为字符串 并去除多余空格
					editable.delete(0,len);
				}
			}else{
				ChooseObjEntity lastObj=mChooseObjList.get(mChooseObjList.size()-1);
				int lastPf = lastObj.end;
				// lastObj.end < len - 1 requires at least one character before the ';', so a chip
				// followed only by its own separator does not match.
				if(lastInput==';'&&lastTnput!=';'&&lastObj.end<len-1){
					value = editable.subSequence(lastPf, len - 1).toString().trim();
					editable.delete(lastObj.end,len);
				}
			}
			if (!TextUtils.isEmpty(value)) {
				boolean isDirty;
				// For a picked suggestion or a programmatic entry the key has a stored model, so
				// the chip displays the model's name while its address becomes the outKey.
				EmailContactListModel model = resultMap.get(value);
				value = model == null ? value : model.getAddress();
				if(value.lastIndexOf("@") == -1){
					isDirty = true;
				}else{
					isDirty = !checkEmailAddress(value.substring(value.lastIndexOf("@")));
				}
				SpannableString spannableString = model == null ? getSpannableString(isDirty, value, null) :
						getSpannableString(isDirty, model.getName(), null);
				String inputStr=spannableString.toString();
				if (checkExistEmailAddress(value)) {
					// The flag is reset on this early exit too, so a programmatic duplicate does
					// not silence the next typed entry.
					isInPutValue = true;
					return;
				}
				confirmInput(spannableString, value);
				editable.append(spannableString);
				//相当于通过手动输入进行出发 add事件
				if(isInPutValue){//在点击确定和选中联动查询后要设为方法才能赋为true
					value = inputStr.substring(0,inputStr.length()-1);
					if (mAddObjListener != null) {
						mAddObjListener.add(value, value);
					}
				}
				// One-shot: only the chip built right after appendContent skips the add listener.
				isInPutValue = true;
			}
			//判断用户是否直接输入了邮箱地址
			String input = editable.toString();
			if(input.equals("")) return;
			String lastInputStr=input.substring(input.length()-1);
			if(lastInputStr.equals(";")&&input.contains("@")){
				if(checkEmailAddress(input.substring(input.lastIndexOf("@")))){
					String beforeAt=input.substring(0,input.lastIndexOf("@"));
					if(mChooseObjList.isEmpty()){
						value = input+";";
					}else{
						//处理非联想词模式
						value = input.substring(beforeAt.lastIndexOf(";")+1)+";";
					}
					if (checkExistEmailAddress(value)) {
						return;
					}
					SpannableString spannableString = getSpannableStringNoSeparator(false, value, null, null);
					if(mChooseObjList.isEmpty()) {
						editable.delete(0, len);
						editable.append(spannableString);
					}else{
						editable.delete(mChooseObjList.get(mChooseObjList.size()-1).end, len);
						editable.append(spannableString);
					}
					value = value.substring(0,value.length()-1);
					if (mAddObjListener != null)
						mAddObjListener.add(value, value);
				}
			}else if(lastInputStr.equals(";")){
				return;
			}else{
				// Typing a character other than ';' deselects any highlighted chip, since
				// updateText toggles a selected entity off.
				for(ChooseObjEntity objEntity : mChooseObjList){
					if(objEntity.isSelected){
						updateText(objEntity);
					}
				}

			}

		}
	}

	/**
	 * Matches the chip text including its separator, so the address must be given without ';';
	 * only the first match is removed, and the delete listener is told about it.
	 */
	public void deleteUnvalidAddress(String address){
		for (int i= 0;i<mChooseObjList.size();i++){
			ChooseObjEntity objEntity=mChooseObjList.get(i);
			if(objEntity.name.equals(address + ";")){
				objEntity.isSelected=true;
				 delete();
				break;
			}
		}
	}

	/**
	 * Compiles EmailRegex on each call and returns true only when the whole content matches.
	 */
	private boolean checkEmailAddress(String content) {
		Pattern pattern = Pattern.compile(EmailRegex);
		Matcher matcher = pattern.matcher(content);
		if(matcher.matches()){
			return true;
		}
		return false;
	}

	/**
	 * 检查重复email
	 *
	 * @param checkString 字符串集合
	 * @return
	 */
	private boolean checkExistEmailAddress(String checkString) {
		// Compared against outKey, the stored address, not the displayed name.
		boolean isExist = false;
		for (int i = 0; i < mChooseObjList.size(); i++) {
			ChooseObjEntity model = mChooseObjList.get(i);
			if (model.outKey.equals(checkString)) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * delete invalid string
	 */
	private void clearDirtyData() {
		// Removes stray text that begins with ';' at the last chip's start position.
		Editable editable = getEditableText();
		if (!mChooseObjList.isEmpty()) {
			int len = editable.length();
			if (mChooseObjList.size() == 1) {
				if (editable.toString().startsWith(customString)) {
					ChooseObjEntity objEntity = mChooseObjList.get(0);
					// has invalid string
					if (len > objEntity.end) {
						editable.delete(0, len - objEntity.end);
					}
				}
			} else {
				ChooseObjEntity objEntity = mChooseObjList.get(mChooseObjList
						.size() - 1);
				// 有invalid string
				if (len > objEntity.end) {
					// With several chips, the excess length is cut at the last chip's start when
					// that slice begins with the separator.
					String startSubStr = editable.subSequence(objEntity.start,
							len).toString();
					if (startSubStr.startsWith(customString)) {
						editable.delete(objEntity.start, objEntity.start
								+ (len - objEntity.end));
					}
				}
			}
		}
	}

	/**
	 * update the text selected and deselected
	 *
	 * @param mChooseObjEntity
	 */
	private void updateText(ChooseObjEntity mChooseObjEntity) {
		// Toggles a chip between selected and unselected and redraws it with the matching color
		// pair.
		if (mChooseObjEntity == null) {
			return;
		}
		if (mChooseObjEntity.isSelected) {
			mChooseObjEntity.isSelected = false;
			if (mChooseObjEntity.isDirty) {
				mChooseObjEntity.drawable.setTextBgColor(mDirtyTextBgColor);
				mChooseObjEntity.drawable.setTextFgColor(mDirtyTextFgColor);
			} else {
				mChooseObjEntity.drawable.setTextBgColor(mValidTextBgColor);
				mChooseObjEntity.drawable.setTextFgColor(mValidTextFgColor);
			}
		} else {
			mChooseObjEntity.isSelected = true;
			if (mChooseObjEntity.isDirty) {
				mChooseObjEntity.drawable
						.setTextBgColor(mDirtySelectedTextBgColor);
				mChooseObjEntity.drawable
						.setTextFgColor(mDirtySelectedTextFgColor);
			} else {
				mChooseObjEntity.drawable
						.setTextBgColor(mValidSelectedTextBgColor);
				mChooseObjEntity.drawable
						.setTextFgColor(mValidSelectedTextFgColor);
			}
		}
		// The chip is rebuilt from its name without any ';', reusing the entity's own drawable so
		// later color changes still reach it.
		String spanStr = mChooseObjEntity.name;
		if(spanStr.contains(customString)){
			spanStr = spanStr.replaceAll(customString, "");
		}
		SpannableString spannable = getSpannableStringNoSeparator(mChooseObjEntity.isDirty, spanStr, mChooseObjEntity.drawable,mChooseObjEntity);
		Editable editable = getEditableText();
		removeSpan(editable, mChooseObjEntity);
		// end - 1 leaves the separator in place: a chip at 7 to 14 has offsets 7 to 13 replaced,
		// so when the name's only ';' is the trailing one the offsets stay unchanged.
		editable.replace(mChooseObjEntity.start, mChooseObjEntity.end - 1,spannable);
	}

	/**
	 * build a span string without the trailing separator
	 *
	 * @param isDirty
	 * @param obj
	 * @param drawable
	 * @param objEntity
	 * @return
	 */
	private SpannableString getSpannableStringNoSeparator(boolean isDirty, String obj,
												TextDrawable drawable, ChooseObjEntity objEntity) {
		// Builds a chip the same way as getSpannableString but without appending the separator.
		return getSpannableStringNoSeparator(getUncompleteSpanStr(isDirty, getValue(obj), drawable ,objEntity));
	}

	/**
	 * return a copy of the span spannableString
	 *
	 * @param spannableString
	 * @return
	 */
	private SpannableString getSpannableStringNoSeparator(SpannableString spannableString) {
		return getSpannableStringNoSeparator(spannableString, ';');
	}

	/**
	 * Returns a copy carrying the same spans; the separator argument is not appended.
	 */
	private SpannableString getSpannableStringNoSeparator(SpannableString spannableString, char customChar) {
		SpannableString newSpannableString = null;
		newSpannableString = new SpannableString(spannableString);
		TextUtils.copySpansFrom(spannableString, 0, spannableString.length(),
				Object.class, newSpannableString, 0);
		return newSpannableString;
	}

	/**
	 * 当窗口失去焦点  图片转text
	 */
	public void drawable2Text() {
		// On focus loss every chip is deselected, recolored and stripped of its image span so the
		// field shows plain text; the entities keep their drawables for text2Drawable.
		Editable editable=getEditableText();
		for(ChooseObjEntity obj: mChooseObjList){
			obj.isSelected = false;
			if (obj.isDirty) {
				obj.drawable.setTextBgColor(mDirtyTextBgColor);
				obj.drawable.setTextFgColor(mDirtyTextFgColor);
			} else {
				obj.drawable.setTextBgColor(mValidTextBgColor);
				obj.drawable.setTextFgColor(mValidTextFgColor);
			}
			removeSpan(editable, obj);
		}
	}

	/**
	 * 当窗口获得焦点文本框转图片
	 */
	private void text2Drawable() {
		//设置多行
		setSingleLine(false);
		Editable editable=getEditableText();
		// Starts from plain text and re-adds one span per entity at its stored offsets, which must
		// still match the text.
		SpannableString spannableString=new SpannableString(editable.toString());
		for(ChooseObjEntity objEntity:mChooseObjList){
			addSpan(spannableString,objEntity);
		}
		editable.replace(0,spannableString.length(),spannableString);
		setSelection(editable.length());
	}

	/**
	 * A new span object on each call, sharing the entity's drawable; end - 1 keeps the separator
	 * outside the image.
	 */
	private void addSpan(SpannableString spannableString,ChooseObjEntity objEntity){
		AutoClickableImageSpan span=new AutoClickableImageSpan(objEntity.drawable);
		span.setDirty(objEntity.isDirty);
		span.setChooseObjEntity(objEntity);
		spannableString.setSpan(span,objEntity.start,objEntity.end-1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Returns its argument unchanged.
	 */
	private String getValue(String value) {
		return value;
	}

	// LinkMovementMethod
	private class AutoLinkMovementMethod extends LinkMovementMethod {
		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer,
									MotionEvent event) {
			// Down and up on a chip are both consumed so LinkMovementMethod does not move the
			// selection; the click itself runs on up only.
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_DOWN) {
				// Touch coordinates become text coordinates by removing padding and adding scroll,
				// then a character offset through the layout.
				int x = (int) event.getX();
				int y = (int) event.getY();
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();
				x += widget.getScrollX();
				y += widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				AutoClickableImageSpan[] link = buffer.getSpans(off, off,
						AutoClickableImageSpan.class);
				if (link.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						link[0].onClick(widget);
					}
					return true;
				} else {
					// A tap outside any chip clears the selection and falls back to
					// LinkMovementMethod.
					Selection.removeSelection(buffer);
				}
			}
			return super.onTouchEvent(widget, buffer, event);
		}
	}

	// ClickableImageSpan
	/**
	 * the span of obj which can click
	 *
	 */
	private class AutoClickableImageSpan extends ImageSpan {
		/**
		 * Dirty flag captured when the span is made; confirmInput copies it into the entity.
		 */
		private boolean isDirty;
		private ChooseObjEntity objEntity;

		public AutoClickableImageSpan(Drawable d) {
			super(d);
		}

		/**
		 * Deselects every other selected chip and then toggles the tapped one, so a tap leaves at
		 * most one chip highlighted.
		 */
		public void onClick(View view) {
			for (ChooseObjEntity mChooseObj : mChooseObjList) {
				if (mChooseObj != objEntity) {
					if (mChooseObj.isSelected) {
						updateText(mChooseObj);
					}
				}
			}
			updateText(objEntity);
		}

		public void setDirty(boolean isDirty) {
			this.isDirty = isDirty;
		}

		public boolean isDirty() {
			return this.isDirty;
		}

		public void setChooseObjEntity(ChooseObjEntity objEntity) {
			this.objEntity = objEntity;
		}
	}

	// custom Tokenizer
	private class CustomTokenizer implements MultiAutoCompleteTextView.Tokenizer {
		public CustomTokenizer(char customChar) {
			// Writes the separator into the outer customChar field that the methods below read.
			QCEmailTextArea.this.customChar = customChar;
		}

		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			int i = cursor;
			int len = text.toString().length();

			// Walks back from the cursor to just after the previous separator; the i - 1 < len
			// check guards a cursor past the text end.
			while (i > 0 && i - 1 < len && text.charAt(i - 1) != customChar) {
				i--;
			}
			//如果开始的是多个customchar  会出现bug
			while (i < cursor && text.charAt(i) == customChar) {
				// Skips separators at the token start, so the text passed to the suggestion query
				// does not begin with ';'.
				i++;
			}

			return i;
		}

		/**
		 * Returns the index of the first separator at or after the cursor, or the text length when
		 * there is none.
		 */
		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			int len = text.length();

			while (i < len) {
				if (text.charAt(i) == customChar) {
					return i;
				} else {
					i++;
				}
			}

			return len;
		}

		/**
		 * Receives the text produced by convertResultToString when a suggestion row is picked and
		 * returns what replaces the typed token.
		 */
		@Override
		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();

			while ((i > 0) && (text.charAt(i - 1) == customChar)) {
				i--;
			}

			// process at first input case and continuous separator case
			if ( !(i > 0 && text.charAt(i - 1) == customChar) || text instanceof Spanned) {
				if (text instanceof Spanned) {
					// For spanned input the trailing outKey is split off, the separator is
					// appended to the chip part, and the chip is recorded at once.
					String outKey = QCEmailTextArea.this.getOutKey((SpannableString)text);
					CharSequence tempText = text.subSequence(0, text.length() - outKey.length());
					SpannableString ss = getSpannableString((SpannableString)tempText, customChar + "");
					confirmInput(ss, outKey);
					return ss;
				} else {
					String result = text.toString();
					resultMap.put(result, dataMap.get(result));
					return result + customChar;
				}
			} else {
				return text;
			}
		}

	}

	private class AutoKeyListener implements OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					// Only Backspace key-down is handled; delete() decides whether the key is
					// consumed.
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						return delete();
					}
			}
			return false;
		}
	}

	private class AutoTextChangedListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			// Fires for the widget's own edits as well; the checks in addDirtyObj on the last two
			// characters and the last chip's end keep the nested calls from repeating the work.
			dealDirty();
		}
	}

	private class AutoFocusChangeListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			//监听scollview焦点
			if(onLocalFocusChangeListener != null){
				// The outside listener hears about the change before the text is converted.
				onLocalFocusChangeListener.onFocusChange(v, hasFocus);
			}
			if(!hasFocus){
				// Pending text becomes a chip before the image spans are removed.
				dealInput();
				drawable2Text();
			}else{
				// Also switches to multi-line before the images are restored.
				text2Drawable();
			}
		}
	}

	/**
	 * Receives the outKey of each chip removed through delete().
	 */
	public interface OnDeleteObjListener {
		void delete(String outKey);
	}

	/**
	 * In the calls made here both arguments carry the same value.
	 */
	public interface OnAddObjListener {
		void add(String showKey, String outKey);
	}

	public interface OnLocalFocusChangeListener{
		void onFocusChange(View v, boolean hasFocus);
	}
	/** ListView适配器*/
	private class EmailContactListAdapter extends BaseViewCommonAdapter<EmailContactListModel> implements Filterable {

		/**
		 * Each row uses item_email and shows the contact's name and address.
		 */
		public EmailContactListAdapter(Context context, List<EmailContactListModel> data) {
			super(context, R.layout.item_email, data);
		}

		@Override
		protected void convert(BaseViewHolder holder, EmailContactListModel t, int pos) {
			TextView nameTextView = (TextView) holder.getView(R.id.item_name);
			TextView emailTextView = (TextView) holder.getView(R.id.item_email);
			emailTextView.setText(t.getAddress());
			nameTextView.setText(t.getName());
		}

		@Override
		public void refreshList(List<EmailContactListModel> data) {
			// Rebuilt on every refresh; a repeated address is removed from the passed list itself,
			// so that list's iterator must support remove, and the first occurrence wins.
			dataMap.clear();
			Iterator<EmailContactListModel> it = data.iterator();
			while(it.hasNext()){
				EmailContactListModel emailContactListModel = it.next();
				if(dataMap.containsKey(emailContactListModel.getAddress())){
					it.remove();
					continue;
				}
				dataMap.put(emailContactListModel.getAddress(), emailContactListModel);
			}
			super.refreshList(data);
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					// performFiltering runs on the Filter's worker thread and queries the contact
					// data layer with the typed keyword; a null constraint becomes the string
					// "null".
					String keyword = String.valueOf(constraint);
					List<EmailContactListModel> emails = ContactDALExNew.get().queryByEmailSearch(keyword);
					FilterResults filterResults = new FilterResults();
					filterResults.values = emails;
					filterResults.count = emails.size();
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Empty or null results clear the list instead of refreshing it.
					if (results != null && results.count > 0) {
						refreshList((List<EmailContactListModel>) results.values);
					} else {
						clearAll();
					}
				}

				@Override
				public CharSequence convertResultToString(Object resultValue) {
					// The address is what terminateToken receives when a row is picked.
					EmailContactListModel email = (EmailContactListModel) resultValue;
					return email.getAddress();
				}
			};
		}

	}
}
