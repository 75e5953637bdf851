/*
 * Holds the region table, a tree linked through the integer ancestor column, and serves it to a
 * navigation widget. queryValidPath checks single-segment names against the one region whose id is
 * defaultId. Every other entry goes to NodePathsModel.queryValidPath with this table's column
 * names, as the series DAO does. Child lookups list rows by parent id, and hasChild relies on the
 * stored nodes count rather than a query.
 */
package net.quarora.crm.data.dalex.basedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;
import net.quarora.crm.corelib.store.orm.annotation.DatabaseField;
import net.quarora.crm.corelib.store.orm.annotation.SqliteDao;
import net.quarora.crm.data.model.NodePathsModel;
import net.quarora.crm.widget.repository.NavigateAble;

public class EntityRegionDALEx extends SqliteBaseDALEx implements NavigateAble {
	private static final long serialVersionUID = 1L;
	/**
	 * The id of the region that single-segment path entries are compared against. It is looked up
	 * through findById in its string form.
	 */
	public final static int defaultId = 100000;
	
	public static EntityRegionDALEx get(){
		return SqliteDao.getDao(EntityRegionDALEx.class, true);
	}
	
	/**
	 * Unlike the series version, a single-segment entry is compared with one region only, the one
	 * with defaultId. When the names are equal, that region's id becomes both the id path and the
	 * last id.
	 */
	public List<NodePathsModel> queryValidPath(String nodepath, boolean forcilyProgram){
		List<NodePathsModel> result = new ArrayList<NodePathsModel>();
		if(TextUtils.isEmpty(nodepath)){
			return result;
		}
		EntityRegionDALEx parentEntity = null;

		String nodes[] = nodepath.split(",");
		for (String node : nodes) {
			String lastnodes[] = node.split("\\.");
			String searchStr = lastnodes[lastnodes.length - 1];
            if(lastnodes.length==1){
            	if(parentEntity == null){
            		// The region is fetched once, on the first single-segment entry, and reused
            		// for the rest of the call.
            		parentEntity= (EntityRegionDALEx) get().findById(defaultId+"");
            	}
            	if(parentEntity.getRegionname().equals(searchStr)){
					result.add(new NodePathsModel(searchStr, ""+parentEntity.getRegionid(), ""+parentEntity.getRegionid(), forcilyProgram));
					continue;
				}
            }
            // The integer region id columns are resolved through the same helper as the series
            // tree, using this table's column names.
            result.addAll(NodePathsModel.queryValidPath(node, searchStr, forcilyProgram, REGIONNAME, ANCESTOR, REGIONID, TABLE_NAME, RECSTATUS));
		}
		return result;
	}
	
	/**
	 * Returns every row, with no recstatus filter and no ordering.
	 */
	public List<EntityRegionDALEx> queryAll(){
		String sql = "select * from " + TABLE_NAME;
		return this.findList(sql, new String[]{});
	}
	
	/**
	 * Lists the direct children of parentid, ordered by regionid rather than recorder, and
	 * includes rows of any recstatus.
	 */
	public List<EntityRegionDALEx> queryPregions(int parentid){
		String sql = "select * from " + TABLE_NAME + " where ancestor = ? order by regionid ";
		return this.findList(sql, new String[]{""+parentid});
	}
	
	@DatabaseField(Type=DatabaseField.FieldType.INT)
	private int recorder;
    @DatabaseField(Type=DatabaseField.FieldType.INT, primaryKey = true)
    private int regionid;
    @DatabaseField(Type=DatabaseField.FieldType.VARCHAR)
    private String regionname;
    @DatabaseField(Type=DatabaseField.FieldType.INT)
    private int ancestor;
    @DatabaseField(Type=DatabaseField.FieldType.INT)
    private int descendant;
    @DatabaseField(Type=DatabaseField.FieldType.INT)
    private int nodes;
    @DatabaseField(Type=DatabaseField.FieldType.INT)
    private int nodepath;
	@DatabaseField(Type = DatabaseField.FieldType.VARCHAR)
	private String fullname;
	@DatabaseField(Type = DatabaseField.FieldType.INT)
	private int recstatus;

	public int getRecorder() {
		return recorder;
	}

	public void setRecorder(int recorder) {
		this.recorder = recorder;
	}

	public int getRegionid() {
		return regionid;
	}

	public void setRegionid(int regionid) {
		this.regionid = regionid;
	}

	public String getRegionname() {
		return regionname;
	}

	public void setRegionname(String regionname) {
		this.regionname = regionname;
	}

	public int getAncestor() {
		return ancestor;
	}

	public void setAncestor(int ancestor) {
		this.ancestor = ancestor;
	}

	public int getDescendant() {
		return descendant;
	}

	public void setDescendant(int descendant) {
		this.descendant = descendant;
	}

	public int getNodepath() {
		return nodepath;
	}

	public void setNodepath(int nodepath) {
		this.nodepath = nodepath;
	}

	public int getNodes() {
		return nodes;
	}

	public void setNodes(int nodes) {
		this.nodes = nodes;
	}

	/**
	 * Reads the stored nodes count, so its answer is only as current as that column. No child rows
	 * are queried.
	 */
	public boolean hasChild() {
		return getNodes() > 0;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	@Override
	public String getNavigateLabel() {
		return this.getRegionname();
	}

	public static final String REGIONID = "regionid";
	public static final String REGIONNAME = "regionname";
	public static final String ANCESTOR = "ancestor";
	public static final String RECSTATUS = "recstatus";
}
