/*
 * Shows a read-only list of sub-form rows, the view-only counterpart of the edit screen. onCreate
 * reads the entity id, title field id and a CustomizeItem list from the Intent, then adds one
 * INFO-mode form group per item, in order.
 */
package net.quarora.crm.ui.customize;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.corelib.util.SerializableParams;
import net.quarora.crm.data.dalex.basedata.EntityDALEx;
import net.quarora.crm.data.model.customize.CustomizeItem;
import net.quarora.crm.ui.BasicSherlockActivity;
import net.quarora.crm.widget.expandfield.FormFieldGroupContainer;
import net.quarora.crm.widget.expandfield.FormFieldLabelContainer;

/**
 * - 输入参数是entityId，以及传入的entityid所对应的数据，直接传入到字段里
 *      --> tag=data, value=List<CustomizeItem>
 *
 * 说明：以只读方式显示每一项的form。
 */
public class CustomizeTableInfoActivity extends BasicSherlockActivity {


    public static final String TAG_ENTITY_ID = "entityId";
    public static final String TAG_TITLEFIELD_ID = "titleFieldId";
    public static final String TAG_RELTYPE_ID = "reltypeid";

    public static final String TAG_TITLE = "title";
    public static final String TAG_DATA = "data";

    protected String entityId;
    protected String titleFieldId;
    EntityDALEx entity;
    @BindView(R.id.layout_content)
    FormFieldGroupContainer formFieldContainer;
    private List<CustomizeItem> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_forminfolist);
        ButterKnife.bind(this);

        entityId = getIntent().getStringExtra(TAG_ENTITY_ID);
        titleFieldId = getIntent().getStringExtra(TAG_TITLEFIELD_ID);

        // A missing data extra leaves datas empty, so only the title is shown.
        SerializableParams<List<CustomizeItem>> params = (SerializableParams<List<CustomizeItem>>)getIntent().getSerializableExtra(TAG_DATA);
        if (params != null){
            datas.clear();
            datas.addAll(params.get());
        }

        getDefaultNavigation().setTitle(getIntent().getStringExtra(TAG_TITLE));

        entity = (EntityDALEx) EntityDALEx.get().findById(entityId);

        // When no local entity record exists for entityId, no groups are added even if data was
        // passed.
        if (entity == null){
            return;
        }

        if (datas.size() != 0) {
            for (int i = 0; i < datas.size(); i++) {
                CustomizeItem item = datas.get(i);
                // Each group gets the item's type, field values and script data, plus its index i.
                formFieldContainer.addMoreFieldGroup(entityId, item.getTypeId(),
                        titleFieldId, FormFieldLabelContainer.Mode.INFO, item.getFieldData(), item.getJsData(), i);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The container's views are cleared once the activity is destroyed.
        formFieldContainer.clearAllView();
    }
}
