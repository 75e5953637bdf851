/*
 * Posts an empty argument string to the funccount endpoint and returns the raw reply from
 * requestJson. The data field describes the expected reply shape, a list of integer counts.
 */
package net.quarora.crm.data.entity.basicdata;

import java.util.List;

import net.quarora.crm.data.entity.BaseResponseEntity;

public class BasicFuncCountEntity extends BaseResponseEntity{
	
	 public BasicFieldData data;
		@Override
		protected String createArgs(Object... params) {
			return "";
		}
        public String request(){
        	return requestJson();
        }
        public class BasicFieldData {
        	public List<Integer> countdata;
		}

		@Override
		protected String makeUrl() {
			return "http://crm.example:701/api/basicdata/funccount";
		}
}
