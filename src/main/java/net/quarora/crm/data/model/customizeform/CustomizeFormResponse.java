/*
 * Parses a paged JSON reply into instances of a CustomizeFormItem subclass. Each object in
 * response_params.Items becomes one instance of the given class, and TotalItems is read after all
 * items are built.
 */
package net.quarora.crm.data.model.customizeform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomizeFormResponse<T extends CustomizeFormItem> {

    private int TotalItems;
    private List<T> items=new ArrayList<T>();

    public CustomizeFormResponse(String jsonString, Class<T> cls) throws Exception {
        JSONObject obj = new JSONObject(jsonString);
        JSONObject response_params = obj.getJSONObject("response_params");
        JSONArray list = response_params.getJSONArray("Items");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            // Requires an accessible no-argument constructor on cls. value is assigned directly
            // afterwards, so original stays null for these items.
            T t = cls.newInstance();
            t.value = CustomizeFormItem.parseAppdata(item);
            items.add(t);
        }
        TotalItems = response_params.getInt("TotalItems");
    }
    
    /**
     * Returns null instead of throwing when the text lacks response_params, Items or TotalItems,
     * or when an instance cannot be created.
     */
    public static <T extends CustomizeFormItem>CustomizeFormResponse<T> createFromJson(String obj,Class<T> cls){
        CustomizeFormResponse<T> response=null;
        try {
            response=new CustomizeFormResponse<T>(obj, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getTotalItems() {
        return TotalItems;
    }

    public void setTotalItems(int totalItems) {
        TotalItems = totalItems;
    }

    
}
