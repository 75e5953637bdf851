/*
 * Holds the product table's rows and its lookups, which ask for active rows (recstatus = 1) by
 * parent series, by the common flag, by name pattern or by id list. Id lists come in as
 * comma-separated text; splitIdList breaks them into bind values and placeholders writes one "?"
 * per value, so each query's IN list is built from bind parameters. queryValidPath turns dotted
 * name paths into name and id paths. It first checks top-level series from
 * EntityProductSeriesDALEx, then runs a recursive SQL query that climbs the series table from a
 * matching product or series up to the root. Database errors in the cursor-based queries are
 * printed and yield an empty or partial list rather than an exception.
 */
package net.quarora.crm.data.dalex.basedata;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.data.model.TreeSearchItemModel;

/**
 * Each instance is one product row, and it also carries the query methods that run against this
 * class's TABLE_NAME.
 */
public class EntityProductDALEx extends SqliteBaseDALEx{

	private static final long serialVersionUID = 1L;
    public static String DefaultProductid = "00000000-0000-0000-0000-000000000000";
    public static String DefaultCommonid = "00000000-0000-0000-0000-000000000001";

	/**
	 * Callers, including EntityProductSeriesDALEx.hasChild, reach the product queries through this
	 * accessor rather than by constructing the class.
	 */
	public static EntityProductDALEx get(){
		return SqliteDao.getDao(EntityProductDALEx.class, true);
	}
	
	/**
	 * DefaultCommonid is not a real series id: it routes to the products flagged as common. Any
	 * other value lists that series' active products in recorder order.
	 */
	public List<EntityProductDALEx> queryByParentid(String parentid){
		if(DefaultCommonid.equals(parentid))
			return queryCommonProduct();
		String sql = "select * from " + TABLE_NAME + " where  productsetid = ? and recstatus = 1 order by recorder";
		return this.findList(sql, new String[]{parentid});
	}
	
	public List<EntityProductDALEx> queryCommonProduct(){
		// Lists every active product with iscommon = 1, whatever its series, sorted by recorder.
		String sql = "select * from " + TABLE_NAME + " where recstatus =1 and iscommon = 1 order by recorder";
		return this.findList(sql);
	}
	
	/**
	 * Resolves comma-separated dotted name paths into name and id paths. A single-segment entry
	 * that names a top-level series is taken as that series, and the remaining entries are still
	 * resolved.
	 */
	public List<NodePathsModel> queryValidPath(String nodepath, boolean forcilyProgram){
		// A null or empty path returns an empty list, and so does a path whose entries all fail to
		// match. Callers never receive null.
		List<NodePathsModel> result = new ArrayList<NodePathsModel>();
		if(TextUtils.isEmpty(nodepath)){
			return result;
		}
        String valid_sql = "";
        // Loaded at most once per call, and only when some entry has a single segment.
        List<EntityProductSeriesDALEx> downList = null;
		String nodes[] = nodepath.split(",");
		outer:
		for (String node : nodes) {
			// Only the last segment is searched for. For "A.B.C" the searchStr is "C", and the
			// full entry is then used to filter the paths found for "C".
			String lastnodes[] = node.split("\\.");
			String searchStr = "";
            searchStr = lastnodes[lastnodes.length - 1];
            if(lastnodes.length==1){
            	// The top-level series come from the series DAO's root children, without the
            	// synthetic common entry.
            	if(downList == null){
            		downList = EntityProductSeriesDALEx.get().queryByParentid(EntityProductSeriesDALEx.DefaultProductSeriesid,false);
            	}
            	for (EntityProductSeriesDALEx entity : downList) {
					if(entity.getProductsetname().equals(searchStr)){
						result.add(new NodePathsModel(searchStr, entity.getProductsetid(), entity.getProductsetid(), forcilyProgram));
						// A single-segment name that matches a top-level series adds one result
						// whose id path and last id are both that series' id. It skips the SQL
						// lookup for that entry.
						continue outer;
					}
				}
            }
            
            // The recursive query text is built once per call and only if an entry reaches this
            // point.
            if(TextUtils.isEmpty(valid_sql)){
            	valid_sql = initQueryValidPathSql();
            } 
            
            
            Cursor cur = null;
            try {
            	BaseDB db = getDB();
                // If either table is missing, this entry is skipped. The finally block still runs
                // with a null cursor, so nothing is closed.
                if((!db.isTableExits(this.TABLE_NAME))||(!db.isTableExits(EntityProductSeriesDALEx.get().getTableName()))){
                    continue;
                }
                // The five bind values follow the five "?" of the recursive query in order. They
                // are the product name in the seed, the series name in the seed, the suffix
                // appended to nodepath, the product name in t3 and the series name in t3. The
                // suffix carries a leading dot, so a chain "A.B" for searchStr "C" yields the
                // nodepath "A.B.C".
                cur = db.find(valid_sql, new String[]{searchStr, searchStr, "."+searchStr, searchStr, searchStr});
                while(cur != null && cur.moveToNext()){
                	// The SQL only matches the last segment, so this substring test keeps the rows
                	// whose full name path contains the whole entry. "X.C" would not keep a row
                	// whose path is "A.B.C".
                	if(cur.getString(cur.getColumnIndex("nodepath")).contains(node)){
                		result.add(new NodePathsModel(cur.getString(cur.getColumnIndex("nodepath")), cur.getString(cur.getColumnIndex("nodeidpath")), cur.getString(cur.getColumnIndex("lastnodeid")), forcilyProgram));
                	}
                }
            } catch (Exception e) {
                // A failure on one entry is printed and drops only that entry's rows. The loop
                // goes on with the next entry.
                e.printStackTrace();
            }finally {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
		}
		return result;
	}
	/**
	 * The query runs in four steps. upper_node seeds with each series that holds an active product
	 * of the given name, plus each parent of a series of that name. It tags each seed with level =
	 * rowid * 1000 and adds 1 per step up the ancestor chain. For a seed with rowid 7, its parent
	 * gets 7001 and its grandparent 7002, and all three fall in group 7000 / 1000 = 7. t1 sorts
	 * the rows by level descending so the top ancestor comes first. t2 builds one chain per group,
	 * joining names and ids with dots.
	 */
	private String initQueryValidPathSql(){
		// In t2, nodeid is the tail of the id chain, as long as the last id, which is the seed
		// series. t3 looks for a product under that series, or a child series under it, with the
		// searched name. The final left join appends t3's id to nodeidpath. When t3 has no match,
		// nodeidpath and lastnodeid come back NULL, because || with NULL yields NULL in SQLite. A
		// chain deeper than 1000 steps would spill into the next group.
		return "WITH RECURSIVE upper_node AS (\n" +
			    "    SELECT *,rowid * 1000 AS level\n" +
			    "      FROM " + EntityProductSeriesDALEx.get().getTableName() + " a\n" +
			    "     WHERE a.productsetid IN (\n" +
			    "               SELECT productsetid FROM " + EntityProductDALEx.get().getTableName() + "                          where productname = ? and recstatus = 1 \n" + 
			    "               UNION ALL\n" +
			    "               SELECT ancestor FROM "+EntityProductSeriesDALEx.get().getTableName()+" WHERE productsetname = ? and recstatus = 1 \n" +
			    "           )\n" +
			    "    UNION\n" +
			    "    SELECT b.*,\n" +
			    "           upper_node.level + 1 AS level\n" +
			    "      FROM "+EntityProductSeriesDALEx.get().getTableName()+" b\n" +
			    "           JOIN\n" +
			    "           upper_node ON b.productsetid = upper_node.ancestor\n" +
			    "     ORDER BY 2 desc\n" +
			    ")\n" +
			    ",t1 AS (\n" +
			    "    SELECT *\n" +
			    "      FROM upper_node\n" +
			    "     ORDER BY level DESC\n" +
			    ")\n" +
			    ",t2 as (\n" +
			    "  SELECT group_concat(t1.productsetname, '.') || ? AS nodepath,\n" +
			    "         group_concat(t1.productsetid, '.') as nodeidpath,\n" +
			    "         substr(group_concat(t1.productsetid,'.'),-length(t1.productsetid)) as nodeid\n" +
			    "  FROM t1\n" +
			    "  GROUP BY level / 1000\n" +
			    " )\n" +
			    " ,t3 as (\n" +
			    "     select productid,productsetid,\n" +
			    "productname from "+EntityProductDALEx.get().getTableName()+"\n" +
			    "                       where productsetid in (select nodeid from t2) and productname = ?\n" +
			    "     UNION ALL\n" +
			    "     select productsetid,ancestor,productsetname from "+EntityProductSeriesDALEx.get().getTableName()+"\n" +
			    "                       where ancestor in (select nodeid from t2) and productsetname = ? )\n" +
			    " select t2.nodepath as nodepath,t2.nodeidpath || '.' || t3.productid as nodeidpath, t3.productid as lastnodeid,t3.productname from t2 left join t3 on t2.nodeid = t3.productsetid";
	}

	/**
	 * Fuzzy search: the name is wrapped as "%name%" for LIKE, and only active products count. The
	 * series name comes from a left join, so a product whose series is gone still appears, with a
	 * null parent name. Each row becomes a tree item keyed by productid.
	 */
	public List<TreeSearchItemModel> queryProductsByName(String productname){
        String sql = "select a.productid,a.productname,a.productcode,a.productsetid,b.productsetname \n" +
                "       from "+TABLE_NAME+" a left join "+EntityProductSeriesDALEx.get().getTableName()+" b \n" +
                "       on a.productsetid == b.productsetid" +
                "       where a.productname like ? and a.recstatus = 1 ";
        List<TreeSearchItemModel> prodList = new ArrayList<TreeSearchItemModel>();
        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            // If either table is missing, the result is an empty list, not an error.
            if ((!db.isTableExits(this.TABLE_NAME)) || (!db.isTableExits(EntityProductSeriesDALEx.get().getTableName()))) {
                return prodList;
            }
            cursor = db.find(sql,new String[]{"%"+productname+"%"});
            while (cursor != null && cursor.moveToNext()) {
                TreeSearchItemModel model = new TreeSearchItemModel(cursor.getString(cursor.getColumnIndex("productid")),cursor.getString(cursor.getColumnIndex("productname")));
                // The code is shown wrapped in 【】 brackets and the parent name is indented by two
                // spaces. These are display strings, not raw column values.
                model.setValue("nodecode","【"+cursor.getString(cursor.getColumnIndex("productcode"))+"】");
                model.setValue("pnodeid", cursor.getString(cursor.getColumnIndex("productsetid")));
                model.setValue("pnodename", "  "+cursor.getString(cursor.getColumnIndex("productsetname")));
                prodList.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return prodList;
    }

    /**
     * Same row shape as queryProductsByName, but filtered by an exact list of active product ids.
     * "a, b" binds two parameters, "a" and "b".
     */
    public List<TreeSearchItemModel> queryProductsByIds(String productids){
        String[] idArgs = splitIdList(productids);
        String sql = "select a.productid,a.productname,a.productcode,a.productsetid,b.productsetname \n" +
                "       from "+TABLE_NAME+" a left join "+EntityProductSeriesDALEx.get().getTableName()+" b \n" +
                "       on a.productsetid == b.productsetid" +
                "       where a.productid in ("+placeholders(idArgs.length)+") and a.recstatus = 1 ";
        List<TreeSearchItemModel> prodList = new ArrayList<TreeSearchItemModel>();
        Cursor cursor = null;
        try {
            BaseDB db = getDB();
            if ((!db.isTableExits(this.TABLE_NAME)) || (!db.isTableExits(EntityProductSeriesDALEx.get().getTableName()))) {
                return prodList;
            }
            // idArgs has exactly as many values as the placeholders written into the SQL, which
            // keeps the bind count in step with the IN list.
            cursor = db.find(sql,idArgs);
            while (cursor != null && cursor.moveToNext()) {
                TreeSearchItemModel model = new TreeSearchItemModel(cursor.getString(cursor.getColumnIndex("productid")),cursor.getString(cursor.getColumnIndex("productname")));
                model.setValue("nodecode","【"+cursor.getString(cursor.getColumnIndex("productcode"))+"】");
                model.setValue("pnodeid", cursor.getString(cursor.getColumnIndex("productsetid")));
                model.setValue("pnodename", "  "+cursor.getString(cursor.getColumnIndex("productsetname")));
                prodList.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return prodList;
    }

    /**
     * Only active rows are returned, in recorder order. Ids that match nothing are simply absent,
     * so the result can be shorter than the input list.
     */
    public List<EntityProductDALEx> queryByIds(String productIds){
		String[] idArgs = splitIdList(productIds);
		String sql = "select * from " + TABLE_NAME + " where recstatus =1 and productid in ("+placeholders(idArgs.length)+") order by recorder";
		return this.findList(sql, idArgs);
	}

    /**
     * Unlike queryByIds, this applies no recstatus filter, so inactive products are returned too.
     */
    public List<EntityProductDALEx> queryByAllIds(String productIds){
        String[] idArgs = splitIdList(productIds);
        String sql = "select * from " + TABLE_NAME + " where productid in ("+placeholders(idArgs.length)+") order by recorder";
        return this.findList(sql, idArgs);
    }

    /**
     * An id may name either a product or a series. The same list is matched against productid and
     * productsetid, so a series id pulls in all of that series' active products. The result is
     * their product ids joined by commas, or "" when nothing matches.
     */
    public String queryBySpecialIds(String productIds){
        String[] idArgs = splitIdList(productIds);
        String marks = placeholders(idArgs.length);
        String sql = " select distinct * from  " + TABLE_NAME + " where ((productid in (%s)) or (productsetid in (%s))) and recstatus = 1;";
        sql = String.format(sql,marks,marks);
        // The SQL has two IN lists, so the ids are bound twice. For ids [p1, s1] the args are [p1,
        // s1, p1, s1].
        String[] args = new String[idArgs.length * 2];
        System.arraycopy(idArgs, 0, args, 0, idArgs.length);
        System.arraycopy(idArgs, 0, args, idArgs.length, idArgs.length);
        List<EntityProductDALEx> list = this.findList(sql,args);
        // Commas go only between ids, with none after the last.
        StringBuffer resultSql= new StringBuffer("");
        for(int i=0;i<list.size();i++){
            resultSql.append(list.get(i).getProductid());
            if(i!=list.size()-1){
                resultSql.append(",");
            }
        }
        return resultSql.toString();
    }
	
	/**
	 * Counts every row, including rows whose recstatus is not 1.
	 */
	public int countAll() {
		String sql = "select count(*) from " + TABLE_NAME;
		return this.count(sql,new String[]{});
	}

	/**
	 * Turns "a, 'b''c', \"d\"" into ["a", "b'c", "d"]. Each piece is trimmed, and one pair of
	 * matching single or double quotes is stripped, with doubled inner quotes collapsed to one.
	 * Null or empty input gives a zero-length array, and String.split drops trailing empty pieces.
	 */
	private static String[] splitIdList(String ids) {
		if (TextUtils.isEmpty(ids)) {
			return new String[0];
		}
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			// The length check of at least 2 stops a lone quote character from being treated as
			// both the opening and the closing quote.
			if (p.length() >= 2 && p.startsWith("'") && p.endsWith("'")) {
				p = p.substring(1, p.length() - 1).replace("''", "'");
			} else if (p.length() >= 2 && p.startsWith("\"") && p.endsWith("\"")) {
				p = p.substring(1, p.length() - 1).replace("\"\"", "\"");
			}
			parts[i] = p;
		}
		return parts;
	}

	/**
	 * Returns count question marks joined by commas: 3 gives "?,?,?" and 0 gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
	
	/**
	 * The product id is the primary key. productsetid holds the id of the series that owns the
	 * product.
	 */
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String productid;
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR)
	private String productname;
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR)
	private String productcode;
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR)
	private String productsetid;
    /**
     * recorder is the sort key for every list query in this class.
     */
    @DatabaseField(Type=DatabaseField.FieldType.INT)
	private int recorder;
    /**
     * iscommon = 1 marks a product for the common list returned by queryCommonProduct.
     */
    @DatabaseField(Type=DatabaseField.FieldType.INT)
    private int iscommon;
    /**
     * Every query but countAll, queryByAllIds and the recursive path query, which filters its own
     * seeds, keeps only rows with recstatus = 1.
     */
    @DatabaseField(Type=DatabaseField.FieldType.INT)
    private int recstatus;

	public String getProductid() {
		return productid;
	}
	public void setProductid(String productid) {
		this.productid = productid;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getProductsetid() {
		return productsetid;
	}
	public void setProductsetid(String productsetid) {
		this.productsetid = productsetid;
	}

    public int getIscommon() {
        return iscommon;
    }

    public void setIscommon(int iscommon) {
        this.iscommon = iscommon;
    }

    /**
     * Column names, for callers that build queries or value maps on this table.
     */
    public static final String PRODUCTID = "productid";
	public static final String PRODUCTNAME = "productname";
    public static final String PRODUCTCODE = "productcode";
	public static final String PRODUCTSETID = "productsetid";
    public static final String RECSTATUS = "recstatus";
}
