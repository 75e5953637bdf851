/*
 * Fetches one page of schedule list items for a date range, filter conditions, status, time search
 * and page settings. request passes its nine arguments to requestJson in exactly this order and
 * hands the reply to handleResponseWithCheckVersion. On success the parsed page data is copied
 * into this instance, and every item is marked with data type 0 before the success tag is
 * returned.
 */
package net.quarora.crm.data.entity.schedule;

import java.util.List;
import java.util.Map;

import net.quarora.crm.data.entity.BaseResponseEntity;
import net.quarora.crm.data.entity.customize.CustomizeDynamicEntityListEntity;
import net.quarora.crm.data.model.schedule.ScheduleListModel;

/**
 * 销售日程 列表
 *
 *
 */
public class ScheduleListEntity extends CustomizeDynamicEntityListEntity {
    public ScheduleTempData data;

    public String request(String dateFrom, String dateTo, int type, Map<String, ?> conditionMap, String status, int pageIndex, Map<String, String> timeSearchMap, int affairType, int pageSize ) {
        return handleResponseWithCheckVersion(requestJson(dateFrom, dateTo, type, conditionMap, status, pageIndex, timeSearchMap, affairType, pageSize), new OnResponseCheckVersionListener<ScheduleListEntity>() {
            @Override
            public String onSuccess(String responseCode, ScheduleListEntity entity) {

                ScheduleListEntity.this.data = entity.data;
                // The loop is skipped when data, its page list or the list is empty. A null result
                // still returns TAG_SUCCESS.
                if (data != null&&data.getPagedata()!=null&&data.getPagedata().size()>0) {
                    for (ScheduleListModel model : data.getPagedata()) {
                        model.setDatatype(0);
                    }
                }
                return BaseResponseEntity.TAG_SUCCESS;
            }

            @Override
            public void onTimeout() {

            }

            @Override
            public void onError(int responseCode, String errMsgStr) {

            }
        });
    }


    public class ScheduleTempData {
        private List<ScheduleListModel> pagedata;

        public List<ScheduleListModel> getPagedata() {
            return pagedata;
        }

    }
}
