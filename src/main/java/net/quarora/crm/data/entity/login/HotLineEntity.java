/*
 * Two-level bean that matches the reply's shape, so getData().getHotline() gives the number; data
 * stays null until it is set.
 */
package net.quarora.crm.data.entity.login;

/**
 * 服务热线（account/hotline 的回复，fastjson 解析）：data.hotline
 */
public class HotLineEntity {

	private HotLine data;

	public HotLine getData() {
		return data;
	}

	public void setData(HotLine data) {
		this.data = data;
	}

	public static class HotLine {
		private String hotline;

		public String getHotline() {
			return hotline;
		}

		public void setHotline(String hotline) {
			this.hotline = hotline;
		}
	}
}
