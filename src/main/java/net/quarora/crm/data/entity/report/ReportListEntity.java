/*
 * Requests the list of reports for mobile with an empty request body, and declares the shape of a
 * report entry and its subfolders. request returns requestJson's result directly, without turning
 * null into an empty string.
 */
package net.quarora.crm.data.entity.report;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

public class ReportListEntity extends BaseResponseEntity {
    public List<ReportModel> data;

    /**
     * Only name, icon and reportid can be read from outside, and icon and reportid can also be
     * overwritten.
     */
    public class ReportModel {
        private String id;
        private int level;
        private String parentid;
        private String name;
        private String reportid;
        private String funcid;
        private String reporturl;
        private String weburl;
        private String reportdefined;
        private String icon;
        private int index;
        private boolean isfolder;
        private List<SubFolder> subfolders;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setReportid(String reportid) {
            this.reportid = reportid;
        }

        public String getReportid() {
            return reportid;
        }
    }


    protected class SubFolder {
        private String name;
        private String reportid;
    }

    public String request() {
        return requestJson();
    }


    @Override
    protected String createArgs(Object... args) {
        // The endpoint takes no parameters, so the body is an empty string.
        return "";
    }

    @Override
    protected String makeUrl() {
        return "http://server.example:701/api/ReportEngine/getReportListForMob";
    }

}
