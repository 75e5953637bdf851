/*
 * Carries location request settings that can be handed to either the Baidu or the AMap location
 * client: a scan span, which defaults to 0, and a provider-neutral accuracy mode, which defaults
 * to Hight_Accuracy. Each QuaroraLocationMode constant holds the equivalent mode of both SDKs. A
 * caller picks one value and reads BaiduMode() or AmapMode() for whichever client is in use.
 */
package com.quarora.widgetlib.location_map.location;

import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.baidu.location.LocationClientOption.LocationMode;

public class QuaroraLocationOption {

		
		public int 		scanSpan = 0;
		public QuaroraLocationMode quaroraLocationMode = QuaroraLocationMode.Hight_Accuracy;
		
		/**
		 * Each constant pairs the same-named modes of the two SDKs, so a new mode needs a
		 * counterpart in both.
		 */
		public enum QuaroraLocationMode{
			Hight_Accuracy(LocationMode.Hight_Accuracy,AMapLocationMode.Hight_Accuracy),
			Battery_Saving(LocationMode.Battery_Saving,AMapLocationMode.Battery_Saving),
			Device_Sensors(LocationMode.Device_Sensors,AMapLocationMode.Device_Sensors);
			private LocationMode 	BaiDuMode;
			private AMapLocationMode 	AmapMode;
			QuaroraLocationMode(LocationMode baidu,AMapLocationMode Amap){
				this.BaiDuMode = baidu;
				this.AmapMode = Amap;
			}
			public LocationMode BaiduMode(){
				return this.BaiDuMode;
			}
			public AMapLocationMode AmapMode(){
				return this.AmapMode;
			}
		};
		
		public QuaroraLocationOption(){
			super();
		}
		
		public QuaroraLocationOption(int scanSpan){
			super();
			this.scanSpan = scanSpan;
		}
		
		public QuaroraLocationOption(QuaroraLocationMode quaroraLocationMode){
			super();
			this.quaroraLocationMode = quaroraLocationMode;
		}
		
		public QuaroraLocationOption(QuaroraLocationMode quaroraLocationMode,int scanSpan){
			super();
			this.scanSpan = scanSpan;
			this.quaroraLocationMode = quaroraLocationMode;
		}

}
