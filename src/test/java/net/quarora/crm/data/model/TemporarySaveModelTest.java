package net.quarora.crm.data.model;

import static org.junit.Assert.*;

import net.quarora.crm.data.model.TemporarySaveModel.TemporarySavaFieldRule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A saved field rule as TemporaryListEntity reads it from fieldjson: flags, allowed options,
 * tree ranges and the nested rules of sub-tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TemporarySaveModelTest {

    @Test
    public void fieldRuleFromJson() throws Exception {
        TemporarySavaFieldRule rule = new TemporarySavaFieldRule(new JSONObject("{isHidden:0, isReadOnly:1, isRequired:1,"
                + " designateDataSelect:[{key:'A',value:'a'},{key:'B'},{key:'C',value:'c'}],"
                + " designateNode:[{nodepath:'1.2',includeSubNode:true}], designateFilterNodes:[{nodepath:'1.3',includeSubNode:true}],"
                + " sheetfield:[{f1:{isHidden:1,isReadOnly:0,isRequired:0}}, {}, {f2:{isHidden:0,isReadOnly:0,isRequired:1}}]}"));
        assertFalse(rule.isHidden());
        assertTrue(rule.isReadOnly());
        assertTrue(rule.isRequired());
        // an option without a value is skipped
        assertEquals("A,C", rule.getDesignateDataSelect());
        assertTrue(rule.getDesignateNodeList().get(0).isIncludeSubNode());
        assertFalse(rule.getDesignateFilterNodesList().get(0).isIncludeSubNode());
        assertEquals("", rule.getDesignateDataSelectByName());
        // the empty sub-table row is dropped
        assertEquals(2, rule.getFieldRuleMapList().size());
        assertTrue(rule.getFieldRuleMapList().get(0).get("f1").isHidden());
        assertTrue(rule.getFieldRuleMapList().get(1).get("f2").isRequired());

        // without the required flags nothing is set
        TemporarySavaFieldRule missing = new TemporarySavaFieldRule(new JSONObject("{isHidden:1}"));
        assertNull(missing.getIsHidden());
        assertNull(missing.getDesignateDataSelectList());
    }
}
