/*
 * Holds the product-series table, a tree linked through the ancestor column, and the lookups on
 * it. queryByParentid lists a series' active children. For the default root id it can also prepend
 * a synthetic "common" entry that is never stored, and the product DAO maps that id to its
 * common-product list. queryValidPath resolves single-segment names against the top-level series
 * and passes every other entry to NodePathsModel.queryValidPath along with this table's column
 * names. Id-list lookups split comma-separated text into bind values as the product DAO does, and
 * hasChild counts children through both DAOs.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.NodePathsModel;

/**
 * One row per series node, which also carries the query methods for the series table.
 */
public class EntityProductSeriesDALEx extends SqliteBaseDALEx{

	private static final long serialVersionUID = 1L;
	public static String DefaultProductSeriesid = "00000000-0000-0000-0000-000000000000";
    public static String DefaultCommonSeriesid = "00000000-0000-0000-0000-000000000001";

	public static EntityProductSeriesDALEx get(){
		return SqliteDao.getDao(EntityProductSeriesDALEx.class, true);
	}
	
	/**
	 * Returns the first active child of the default root in recorder order. If there is none,
	 * result.get(0) throws IndexOutOfBoundsException.
	 */
	public EntityProductSeriesDALEx getRoot(){
		String sql = "select * from " + TABLE_NAME + " where  ancestor = ? and recstatus = 1 order by recorder";
		List<EntityProductSeriesDALEx> result = this.findList(sql, new String[]{DefaultProductSeriesid});
		return result.get(0);
	}
	
	/**
	 * With isshowcommon true and the default root as parent, the first element is a new, unsaved
	 * entry holding only DefaultCommonSeriesid and a fixed display name. The real active children
	 * follow in recorder order. In every other case, only the children from the table are
	 * returned.
	 */
	public List<EntityProductSeriesDALEx> queryByParentid(String parentid, boolean isshowcommon){
		List<EntityProductSeriesDALEx> commonList = new ArrayList<EntityProductSeriesDALEx>();
		if(isshowcommon){
			if(DefaultProductSeriesid.equals(parentid)){
	            EntityProductSeriesDALEx commonff = new EntityProductSeriesDALEx();
	            commonff.setProductsetid(DefaultCommonSeriesid);
	            commonff.setProductsetname("常用产品");
	            commonList.add(commonff);
			}
		}

			String sql = "select * from " + TABLE_NAME + " where  ancestor = ? and recstatus = 1 order by recorder";
			commonList.addAll(this.findList(sql, new String[]{parentid}));
			return commonList;
		
	}
	
	/**
	 * Same contract as the product version. A single-segment entry that matches a top-level series
	 * name is taken as that series, and the remaining entries are still resolved.
	 */
	public List<NodePathsModel> queryValidPath(String nodepath, boolean forcilyProgram){
		List<NodePathsModel> result = new ArrayList<NodePathsModel>();
		if(TextUtils.isEmpty(nodepath)){
			return result;
		}
		List<EntityProductSeriesDALEx> rootlist = null;

		String nodes[] = nodepath.split(",");
		outer:
		for (String node : nodes) {
			String lastnodes[] = node.split("\\.");
			String searchStr = lastnodes[lastnodes.length - 1];
            if(lastnodes.length==1){
            	if(rootlist == null){
            		// The root children are fetched once per call, without the synthetic entry, so
            		// a single-segment name cannot match it.
            		rootlist = get().queryByParentid(DefaultProductSeriesid,false);
            	}
            	for (EntityProductSeriesDALEx entity : rootlist) {
					if(entity.getProductsetname().equals(searchStr)){
						result.add(new NodePathsModel(searchStr, entity.getProductsetid(), entity.getProductsetid(), forcilyProgram));
						// A match adds one result with the series id as both its id path and last
						// id, and moves on to the next comma-separated entry without running the
						// generic lookup.
						continue outer;
					}
				}
            }
			// Multi-segment entries, and single names that are not top-level series, are resolved
			// by the shared helper. It receives this table's name, parent and id columns, so the
			// same helper also serves the region table.
			result.addAll(NodePathsModel.queryValidPath(node, searchStr, forcilyProgram, PRODUCTSETNAME, ANCESTOR, PRODUCTSETID, TABLE_NAME, RECSTATUS));
		}
		return result;
	}

    /**
     * Removes every row regardless of recstatus. Failures are printed, not thrown, so the caller
     * cannot tell whether the delete ran.
     */
    public void clearAllData() {
        try {
            getDB().execSQL(" delete from " + TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only active series are returned, in recorder order. The id list is parsed the same way as in
     * the product DAO, quotes included.
     */
    public List<EntityProductSeriesDALEx> queryByIds(String productsetIds) {
        String[] idArgs = splitIdList(productsetIds);
        String sql = "select * from " + TABLE_NAME + " where recstatus = 1 and productsetid in ("+placeholders(idArgs.length)+") order by recorder";
        return this.findList(sql, idArgs);
    }

    /**
     * No recstatus filter here, so inactive series are included. Despite the parameter name, the
     * ids are matched against productsetid.
     */
    public List<EntityProductSeriesDALEx> queryByAllIds(String productIds){
        String[] idArgs = splitIdList(productIds);
        String sql = "select * from " + TABLE_NAME + " where productsetid in ("+placeholders(idArgs.length)+") order by recorder";
        return this.findList(sql, idArgs);
    }
	
	public int countAll() {
		String sql = "select count(*) from " + TABLE_NAME;
		return this.count(sql,new String[]{});
	}

	/**
	 * Same parsing as the product DAO: each piece is trimmed and one layer of matching quotes is
	 * removed. Null or empty input gives no values.
	 */
	private static String[] splitIdList(String ids) {
		if (TextUtils.isEmpty(ids)) {
			return new String[0];
		}
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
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
	 * One "?" per value: 2 gives "?,?" and 0 gives "".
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
	
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR, primaryKey = true)
	private String productsetid;
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR)
	private String productsetname;
    @DatabaseField(Type=DatabaseField.FieldType.INT)
    private int nodes;
	@DatabaseField(Type=DatabaseField.FieldType.INT)
	private int recorder;
    @DatabaseField(Type=DatabaseField.FieldType.INT)
    private int nodepath;
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR)
	private String ancestor;
	@DatabaseField(Type=DatabaseField.FieldType.VARCHAR)
	private String descendant;
	@DatabaseField(Type=DatabaseField.FieldType.INT)
	private int recversion;
    @DatabaseField(Type=DatabaseField.FieldType.INT)
    private int recstatus;

	public String getProductsetid() {
		return productsetid;
	}
	public void setProductsetid(String productsetid) {
		this.productsetid = productsetid;
	}
	public String getProductsetname() {
		return productsetname;
	}

    public int getNodes() {
        return nodes;
    }

    /**
     * With onlySeries set, only child series count. Otherwise the active products whose
     * productsetid is this id are added to the child series. This runs one or two queries per
     * call.
     */
    public boolean hasChild(boolean onlySeries) {
        if(onlySeries)
            return get().queryByParentid(getProductsetid(),false).size()>0;
        return (EntityProductDALEx.get().queryByParentid(getProductsetid()).size()+get().queryByParentid(getProductsetid(),false).size())>0;
    }

    public void setProductsetname(String productsetname) {
		this.productsetname = productsetname;
	}

    public void setNodes(int nodes) {
        this.nodes = nodes;
    }

    public void setNodepath(int nodepath) {
        this.nodepath = nodepath;
    }
    /**
     * Column names passed to NodePathsModel.queryValidPath, so they must match the field names the
     * table is built from.
     */
    public static final String PRODUCTSETNAME = "productsetname";
	public static final String PRODUCTSETID = "productsetid";
	public static final String ANCESTOR = "ancestor";
    public static final String RECSTATUS = "recstatus";

    public int getRecstatus() {
        return recstatus;
    }

    public void setRecstatus(int recstatus) {
        this.recstatus = recstatus;
    }

    public int getRecversion() {
        return recversion;
    }

    public void setRecversion(int recversion) {
        this.recversion = recversion;
    }
}
