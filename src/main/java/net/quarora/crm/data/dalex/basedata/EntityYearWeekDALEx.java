/*
 * Maps a table of calendar weeks, each with a year, a number within the year, and text start and
 * end dates, and finds weeks by date. Each lookup passes both the given day and the stored bounds
 * through SQLite date() and matches with an inclusive between, so weekstart and weekend must hold
 * text that date() understands. queryRecentlyWeeks uses the current week's number to fetch its
 * neighbours within the same weekyear.
 */
package net.quarora.crm.data.dalex.basedata;

import java.util.List;

import net.quarora.crm.base.CrmAppContext;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.corelib.util.CoreTimeUtils;

public class EntityYearWeekDALEx extends SqliteBaseDALEx {
	
	public static EntityYearWeekDALEx get() {
		return SqliteDao.getDao(EntityYearWeekDALEx.class,true);
	}
	
	/**
	 * 查询今天所在的周
	 */
	public EntityYearWeekDALEx queryToadyInWeek(){
		EntityYearWeekDALEx listItem = null;
	 // Today as yyyy-MM-dd; because between is inclusive, a day equal to weekstart or weekend
	 // still matches.
	 String today = CoreTimeUtils.getTime("yyyy-MM-dd");

		String sql = "select * from " + TABLE_NAME  + " where date('"+today+"') between date(weekstart) and date(weekend)";

		// No ORDER BY, so if stored weeks overlap, which matching row comes back is not fixed.
		listItem = (EntityYearWeekDALEx) findOne(sql, new String[]{});

		return listItem;
	}

	/**
	 * 获取指定时间所在的周
	 * @param date
	 */
	public EntityYearWeekDALEx queryInWeek(String date){
		EntityYearWeekDALEx listItem = null;

		// The date is bound as a parameter; input that date() cannot parse gives NULL, which
		// matches no row.
		String sql = "select * from " + TABLE_NAME  + " where date(?) between date(weekstart) and date(weekend)";

		listItem = (EntityYearWeekDALEx) findOne(sql, new String[]{date});

		return listItem;
	}

	/**
	 * 获取最近5周
	 */
	public List<EntityYearWeekDALEx> queryRecentlyWeeks(){
		// Both the date and the year come from the app's service time.
		String today = CoreTimeUtils.getTime(CrmAppContext.getInstance().getServiceTime());
		String year = CoreTimeUtils.getTime("yyyy",CrmAppContext.getInstance().getServiceTime());
		String subsql = "select weeknum from " + TABLE_NAME  + " where date('"+today+"') between date(weekstart) and date(weekend)";

		// Example: if today falls in week 10, weeks 8 to 12 of that year come back, usually five
		// rows. In week 1 only weeks 1 to 3 exist in the range. If no week contains today, the
		// subquery is NULL and nothing matches. The table name is written literally here, so it
		// must equal TABLE_NAME.
		String sql="select * from xwmcrm_t_EntityYearWeekDALEx  where weeknum between \n" +
				"  ("+subsql+")-2\n" +
				" and ("+subsql+")+2  and weekyear="+year;

		return findList(sql);

	}

	/**
	 * Runs the same query as queryInWeek: any date inside a week finds it, not only that week's
	 * start.
	 */
	public EntityYearWeekDALEx queryByWeekStart(String weekstart){

		EntityYearWeekDALEx listItem = null;
		String today = weekstart;

		String sql = "select * from " + TABLE_NAME  + " where date(?) between date(weekstart) and date(weekend)";

		listItem = (EntityYearWeekDALEx) findOne(sql, new String[]{today});

		return listItem;
	}

	public final static String WeekStart = "weekstart";
	public final static String WeekEnd = "weekend";

	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String weekid;
	
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int weekyear;
	
	/**
	 * queryRecentlyWeeks does arithmetic on this value, which relies on week numbers being
	 * consecutive within a weekyear.
	 */
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int weeknum;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String weekstart;
	
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String weekend;
	
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recorder;
	
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recstatus;

	
	public String getWeekid() {
		return weekid;
	}
	public void setWeekid(String weekid) {
		this.weekid = weekid;
	}
	public int getWeekyear() {
		return weekyear;
	}
	public void setWeekyear(int weekyear) {
		this.weekyear = weekyear;
	}
	
	public int getWeeknum() {
		return weeknum;
	}
	public void setWeeknum(int weeknum) {
		this.weeknum = weeknum;
	}
	
	
	public String getWeekstart() {
		return weekstart;
	}
	public void setWeekstart(String weekstart) {
		this.weekstart = weekstart;
	}
	public String getWeekend() {
		return weekend;
	}
	public void setWeekend(String weekend) {
		this.weekend = weekend;
	}
	public int getRecorder() {
		return recorder;
	}
	public void setRecorder(int recorder) {
		this.recorder = recorder;
	}
	public int getRecstatus() {
		return recstatus;
	}
	public void setRecstatus(int recstatus) {
		this.recstatus = recstatus;
	}
	
	
}
