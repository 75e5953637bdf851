/*
 * Describes one step in a sales stage flow: its id, name, win rate, and related type and entity.
 * The name getter returns the translation for the app's current language when one exists,
 * otherwise the plain stagename.
 */
package net.quarora.crm.data.model;

import android.text.TextUtils;

import java.io.Serializable;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.data.model.multilanguage.MultiLanguageModel;
import net.quarora.crm.data.model.multilanguage.MultiLanguageType;

/**
 * 类描述：销售阶段步骤Model
 */
public class SalesStageStepData implements Serializable {
    /**
     * salesstageid : 化妆品2
     * stagename : 需求确认
     * winrate : 0.3
     * reltypeid : Opportunity
     */
    private String salesstageid;
    private String stagename;
    /**
     * Optional per-language names; when null, getStagename falls back to stagename.
     */
    private MultiLanguageModel stagename_lang;
    /**
     * Win rate kept as text; it is not parsed into a number here.
     */
    private String winrate;
    private String reltypeid;
    private String relentityid;
    private String relentityname;

    public String getSalesstageid() {
        return salesstageid;
    }

    public void setSalesstageid(String salesstageid) {
        this.salesstageid = salesstageid;
    }

    public String getStagename() {
        // Example: if stagename_lang has a non-empty value for the last language type, that value
        // is returned; an empty value or a null model returns stagename. setStagename does not
        // change this model, so a plain name that was set stays hidden while a translation exists.
        if (stagename_lang != null) {
            MultiLanguageType languageType = CrmAppContext.getInstance().getLastLanguageType();
            if (!TextUtils.isEmpty(stagename_lang.getValueByLanguageType(languageType))) {
                return stagename_lang.getValueByLanguageType(languageType);
            }
        }
        return stagename;
    }

    public void setStagename(String stagename) {
        this.stagename = stagename;
    }

    public String getWinrate() {
        return winrate;
    }

    public void setWinrate(String winrate) {
        this.winrate = winrate;
    }

    public String getReltypeid() {
        return reltypeid;
    }

    public void setReltypeid(String reltypeid) {
        this.reltypeid = reltypeid;
    }

    public String getRelentityid() {
        return relentityid;
    }

    public void setRelentityid(String relentityid) {
        this.relentityid = relentityid;
    }

    public String getRelentityname() {
        return relentityname;
    }

    public void setRelentityname(String relentityname) {
        this.relentityname = relentityname;
    }
}
