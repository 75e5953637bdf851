/*
 * Renders a collapsible section of a form: a header row with the group label and an arrow icon,
 * above a FormFieldLabelContainer that holds the group's child fields. The constructor inflates
 * the layout and binds the views. It then applies the model's label, foldability and header
 * visibility, in that order. A click on the collapse row toggles isOpened, resizes both header
 * rows, shows or hides the container and rotates the arrow. The group holds no value of its own,
 * so its value and validation overrides return fixed results while the lookup, value and
 * validation helpers forward to the container.
 */
package net.quarora.crm.widget.expandfield.fieldview.imp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;
import java.util.Map;

import net.quarora.crm.R;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;
import net.quarora.crm.widget.expandfield.fieldview.IFormField;
import net.quarora.crm.widget.expandfield.fieldview.IFormFieldUpload;
import net.quarora.crm.widget.expandfield.protocol.FieldDescriptModel;

public class FormFieldContentGroup extends FormFieldContentBase{
	/**
	 * Type constant for the entity-group field kind.
	 */
	public static final int Type_EntityGroup = 20;

	@BindView(R.id.tv_group_name)
	TextView view_group_name;

	@BindView(R.id.iv_group)
	ImageView nav_group;

	@BindView(R.id.rl_collapse)
	RelativeLayout relativeLayout;

	@BindView(R.id.rl_group)
	RelativeLayout rlGroup;

	@BindView(R.id.field_label_container)
	FormFieldLabelContainer formFieldLabelContainer;


    /**
     * Shared by the click listener and openGroup; it starts true, so a new group is expanded.
     */
    private boolean isOpened = true;

	public FormFieldContentGroup(Context context, FieldDescriptModel model, FormFieldLabelContainer.Mode mode) {
		super(context, model, mode);

		// Style 0 is passed because this initView never reads its style argument.
		initView(context, 0);
	}

	@Override
	protected void initView(Context context, int style) {
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setOrientation(LinearLayout.VERTICAL);
		// The layout is inflated straight into this LinearLayout so that ButterKnife.bind(this) on
		// the next line can find the required views; binding before inflating would fail on the
		// first missing id.
		inflater.inflate(R.layout.layout_formfield_group, this);
		ButterKnife.bind(this);

		setLabel( model.getFieldlabel() );
		// A foldable value of 0 hides the collapse row, so the group can never be collapsed; any
		// other value attaches the toggle listener.
		setFolded(model.getViewconfig().getFoldable());

		//是否隐藏分组
		hideGroupName(model.getViewconfig().getGroupname_visible() == 0);
	}

	private void setFolded(int foldable) {
		if (foldable == 0) {
			relativeLayout.setVisibility(GONE);
		} else {
			relativeLayout.setOnClickListener(listener);
		}
	}

	public void setMode(FormFieldLabelContainer.Mode mode) {
		formFieldLabelContainer.setMode(mode);
	}

	/**
	 * 是否隐藏分组名
	 * @param flag
	 */
	public void hideGroupName(boolean flag) {
		// Hiding sets both header rows to height 0; showing sets them to 120. LayoutParams heights
		// are raw pixels, not dp.
		if (flag) {
			setRelativeLayoutHight(rlGroup, 0);
			setRelativeLayoutHight(relativeLayout, 0);
		} else {
			setRelativeLayoutHight(rlGroup, 120);
			setRelativeLayoutHight(relativeLayout, 120);
		}
	}

	private void setRelativeLayoutHight(RelativeLayout rl, int h) {
		// The existing params object is changed and set back, so the row requests a new layout
		// with its other params kept.
		ViewGroup.LayoutParams params = rl.getLayoutParams();
		params.height = h;
		rl.setLayoutParams(params);
	}

	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			FormFieldContentGroup.this.requestFocus();
			// Collapsing grows both rows from 120 to 160 pixels, takes the container out of layout
			// with GONE, and turns the arrow to 180 degrees over 400 ms. Expanding reverses each
			// step, back to 120 pixels and 0 degrees.
			if (isOpened) {
				isOpened = false;
				//hidden
				setRelativeLayoutHight(rlGroup, 160);
				setRelativeLayoutHight(relativeLayout, 160);

				formFieldLabelContainer.setVisibility(View.GONE);
				nav_group.animate().rotation(180).setDuration(400);
			} else {
				isOpened = true;
				setRelativeLayoutHight(rlGroup, 120);
				setRelativeLayoutHight(relativeLayout, 120);

				formFieldLabelContainer.setVisibility(View.VISIBLE);
				nav_group.animate().rotation(0).setDuration(400);
			}
		}
	};

	/**
	 * The group itself has no value, so these overrides do nothing or return fixed results:
	 * getValue null, isEmpty false, both validators null, and getShowValue an empty string.
	 */
	@Override
	public void setIsReadOnly(boolean isReadOnly) {
	}

	@Override
	public void setValue(Object value) {
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	protected String contentValidate() {
		return null;
	}

	@Override
	public String fieldValidate() {
		return null;
	}

	@Override
	public String getShowValue() {
		return "";
	}

	@Override
	public void setLabel(String label) {
		// The header text changes only for a non-empty label, so a null or empty label leaves the
		// layout's text unchanged.
		super.setLabel(label);
		//group name
       if( !TextUtils.isEmpty( label ) ) {
           view_group_name.setText(label);
       }
	}

	@Override
	public void clearValue(){
		// Clearing a group clears the child fields inside its container.
		formFieldLabelContainer.clearValue();
	}

	public void addLabel(FieldDescriptModel fieldDescriptModel) {
		formFieldLabelContainer.addLabel(fieldDescriptModel);
	}

	/**
	 * Expands only when collapsed, showing the container and turning the arrow back to 0 degrees;
	 * the header row heights are left unchanged.
	 */
	public void openGroup() {
		if (!isOpened) {
			isOpened = true;
			formFieldLabelContainer.setVisibility(View.VISIBLE);
			nav_group.animate().rotation(0).setDuration(400);
		}
	}

	public List<IFormField> getAllField(){
		return formFieldLabelContainer.getAllField();
	}

	public Map<String,IFormField> getAllFieldMap(){
		return formFieldLabelContainer.getAllFieldMap();
	}

	public Map<String,IFormField> getAllFieldIdMap(){
		return formFieldLabelContainer.getAllFieldIdMap();
	}

	public IFormField getField(String fieldname){
		return formFieldLabelContainer.getField(fieldname);
	}

	/**
	 * Each setFieldValue overload passes its input through to the container: a name-to-value map,
	 * a stored record, or one field name with a string.
	 */
	public void setFieldValue( Map<String,Object> valueMap ){
		formFieldLabelContainer.setFieldValue(valueMap);
	}

	public <T extends SqliteBaseDALEx> void setFieldValue( T detail ){
		formFieldLabelContainer.setFieldValue(detail);
	}

	public void setFieldValue( String fieldname, String value ){
		formFieldLabelContainer.setFieldValue(fieldname,value);
	}

	public Object getFieldValue(String fieldname ){
		return formFieldLabelContainer.getFieldValue(fieldname);
	}

	public String getShowValue( String fieldname ){
		return formFieldLabelContainer.getShowValue(fieldname);
	}

	public Map<String, IFormFieldUpload> getAllPicField(){
		return formFieldLabelContainer.getAllPicField();
	}

	public Map<String, Object> getAllFieldValue(){
		return formFieldLabelContainer.getAllFieldValue();
	}

	public Map<String, Object> getAllFieldValueTemporarySave(){
		return formFieldLabelContainer.getAllFieldValueTemporarySave();
	}

	public String validate(){
		return formFieldLabelContainer.validate();
	}

	public boolean validateAllEmpty(){
		return formFieldLabelContainer.validateAllEmpty();
	}

	public void clear(){
		formFieldLabelContainer.clear();
	}
}
