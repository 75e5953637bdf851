/*
 * Builds dotted name and id paths that lead from the top of a tree table down to each live node
 * with a given name, and prunes paths that a shorter path already covers. queryValidPath runs one
 * recursive SQLite query through the shared BaseDB and wraps each matching row. nodePathValid then
 * edits such a list in place. Each model carries the includeSubNode flag that the pruning step
 * reads.
 */
package net.quarora.crm.data.model;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.corelib.store.orm.BaseDB;
import net.quarora.crm.corelib.store.orm.SqliteBaseDALEx;

/**
 * 类描述：节点树路径对象
 */
public class NodePathsModel implements Serializable {
    private String nodeNamePath; // entityname节点名称
    private String nodeIdPath;// entityid节点名称
    private boolean includeSubNode;// 是否包含子节点
    /**
     * Id of the named node at the end of the path, taken from the query's lastnodeid column.
     */
    private String lastNodeId;// 过滤用的nodeid

    public NodePathsModel(String nodeNamePath, String nodeIdPath, String lastNodeId, boolean includeSubNode) {
        this.nodeNamePath = nodeNamePath;
        this.nodeIdPath = nodeIdPath;
        this.includeSubNode = includeSubNode;
        this.lastNodeId = lastNodeId;
    }

    public String getNodeNamePath() {
        return nodeNamePath;
    }

    public boolean includeSubNode() {
        return includeSubNode;
    }

    public String getLastNodeId() {
        return lastNodeId;
    }

    public String getNodeIdPath() {
        return nodeIdPath;
    }

    /**
     * 类描述：向上递归查询筛选所有可用的层次节点
     */
    public static List<NodePathsModel> queryValidPath(String treeFilter,
                                                      String entityName, boolean includeSubNode, String nameColumn, String parentColumn, String idColumn, String tableName, String deleteFlagColumn) {
        List<NodePathsModel> pathsModels = new ArrayList();
        // Starts from the parents of live rows named entityName (flag column = 1), walks up
        // through parent links, groups each chain by rowid*1000/1000 and joins back to the named
        // rows. Example: R(r) > A(a) > X(x) with entityName X gives nodepath "R.A.X", nodeidpath
        // "r.a.x" and lastnodeid "x". The three ? placeholders bind, in order, the name, a "." +
        // name suffix, and the name. A chain stays in its own group only while it is under 1000
        // steps, and sql_nodeid takes the trailing id by length, so ids must be of equal length.
        String sql_nodep = String.format("WITH RECURSIVE upper_node AS (\n" +
                "    SELECT *,rowid * 1000 AS level\n" +
                "      FROM %s a\n" +
                "     WHERE a.%s IN (\n" +
                "               SELECT %s\n" +
                "                 FROM %s\n" +
                "                WHERE %s = ? and %s = 1   \n" +
                "           )\n" +
                "    UNION\n" +
                "    SELECT b.*,\n" +
                "           upper_node.level + 1 AS level\n" +
                "      FROM %s b\n" +
                "           JOIN\n" +
                "           upper_node ON b.%s = upper_node.%s\n" +
                "     ORDER BY 2 desc\n" +
                ")\n" + ",t1 AS (\n" +
                "    SELECT *\n" +
                "      FROM upper_node\n" +
                "     ORDER BY level DESC\n" +
                ")\n" + ",t2 as (" +
                "  SELECT group_concat(t1.%s, '.') || ? AS nodepath," +
                "         group_concat(t1.%s, '.') as nodeidpath," +
                "         substr(group_concat(t1.%s,'.'),-length(t1.%s)) as sql_nodeid\n" +
                "  FROM t1\n" +
                "  GROUP BY level / 1000\n" +
                " )\n " +
                ",t3 as (\n" +
                "     select * from %s  where %s in (select sql_nodeid from t2) and %s = ? and %s = 1\n" +
                " )\n" +
                " select t2.nodepath as nodepath,t2.nodeidpath || '.' || t3.%s as nodeidpath, t3.%s as lastnodeid,t3.%s from t2 left join t3 on t2.sql_nodeid = t3.%s", tableName, idColumn, parentColumn, tableName, nameColumn, deleteFlagColumn, tableName, idColumn, parentColumn, nameColumn, idColumn, idColumn, idColumn, tableName, parentColumn, nameColumn, deleteFlagColumn, idColumn, idColumn, nameColumn, parentColumn);
        Cursor cursor = null;
        try {
            BaseDB db = SqliteBaseDALEx.getDB();
            // A missing table yields an empty list instead of an SQL error.
            if (!db.isTableExits(tableName)) {
                return pathsModels;
            }
            cursor = db.find(sql_nodep, new String[]{entityName, "." + entityName, entityName});
            while (cursor != null && cursor.moveToNext()) {
                // treeFilter is a plain substring test on the full name path.
                if (cursor.getString(cursor.getColumnIndex("nodepath")).contains(treeFilter)) {
                    pathsModels.add(new NodePathsModel(
                            cursor.getString(cursor.getColumnIndex("nodepath")),
                            cursor.getString(cursor.getColumnIndex("nodeidpath")),
                            cursor.getString(cursor.getColumnIndex("lastnodeid")),
                            includeSubNode));
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and the rows read so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return pathsModels;
    }

    /**
     * 类描述：筛选冗余路径
     */
    public static void nodePathValid(List<NodePathsModel> models) {
        // Marks every path that contains a different, shorter path whose model has includeSubNode
        // false, then removes the marked paths. Example: with "R.X" (flag false) and "R.X.S.X",
        // the second path is dropped; if "R.X" had the flag set, both stay. Removal uses equals,
        // which is not overridden here, so a path marked twice is removed once.
        List<NodePathsModel> pathsModels = new ArrayList();
        for (NodePathsModel shorter : models) {
            for (NodePathsModel longer : models) {
                if (longer.getNodeNamePath().contains(shorter.getNodeNamePath()) && !longer.getNodeNamePath().equals(shorter.getNodeNamePath())) {
                    if (!shorter.includeSubNode()) {
                        pathsModels.add(longer);
                    }
                }
            }
        }
        for (NodePathsModel pathsModel : pathsModels) {
            models.remove(pathsModel);
        }
    }


}
