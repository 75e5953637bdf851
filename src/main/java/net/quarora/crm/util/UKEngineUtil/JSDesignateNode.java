/*
 * Holds one node designation: a path string, whether sub-nodes are included, and a type string
 * named by the static constants. isNodeCofigRepeat compares a new designation only with the last
 * one in a list. The two notify methods send a node-change or filter-clear broadcast whose action
 * ends with the task id, but only when they are called off the main thread.
 */
package net.quarora.crm.util.UKEngineUtil;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;
import java.util.List;

import net.quarora.crm.corelib.util.CoreCommonUtil;
import net.quarora.crm.corelib.util.SerializableParams;

/**
 * Serializable so that a whole instance can be put into an Intent extra through SerializableParams
 * when a node change is broadcast.
 */
public class JSDesignateNode implements Serializable {
    /**
     * These three strings are the same values that UKJSEngineListener documents for unionType.
     */
    public static String JSNODETYPE_DESIGNATEFILTERNODES = "designateFilterNodes";
    public static String JSNODETYPE_DESIGNATENODES = "designateNodes";
    public static String JSNODETYPE_DESIGNATENODE = "designateNode";


    private String nodePath;
    private boolean includeSubNode;
    private String jsNodeType;

    public JSDesignateNode(String nodePath, boolean includeSubNode, String jsNodeType) {
        this.nodePath = nodePath;
        this.includeSubNode = includeSubNode;
        this.jsNodeType = jsNodeType;
    }

    public String getNodePath() {
        return nodePath;
    }

    public void setNodePath(String nodePath) {
        this.nodePath = nodePath;
    }

    public boolean isIncludeSubNode() {
        return includeSubNode;
    }

    public void setIncludeSubNode(boolean includeSubNode) {
        this.includeSubNode = includeSubNode;
    }

    public String getJsNodeType() {
        return jsNodeType;
    }

    public void setJsNodeType(String jsNodeType) {
        this.jsNodeType = jsNodeType;
    }

    /**
     * 判断是否跟上一个节点一样
     */
    public static boolean isNodeCofigRepeat(List<JSDesignateNode> nodes, JSDesignateNode node){
        // An empty list has no previous node, so nothing counts as a repeat.
        if(nodes.size() == 0){
            return false;
        }
        // Only the last entry is compared. For a list [A, B] and a new node equal to A, the result
        // is false because B is the entry checked, so repeats are caught only when they are
        // consecutive.
        JSDesignateNode lastNode = nodes.get(nodes.size() - 1);
        return (lastNode.getJsNodeType().equals(node.getJsNodeType()))
                && (lastNode.getNodePath().equals(node.getNodePath()))
                && (lastNode.isIncludeSubNode() == node.isIncludeSubNode());
    }


    public static void notifyNodePathChange(Context context, JSDesignateNode designateNode,String taskid){
        // Returns without sending anything on the main thread, so the sleep below never runs on
        // that thread.
        if(CoreCommonUtil.isMainThread()){
            return;
        }
        // The action string ends with the task id, so broadcasts for different tasks carry
        // different actions.
        Intent intent = new Intent("broadcast_refresh_designatenodechange_"+taskid);
        intent.putExtra("broadcast_designatenodenew",new SerializableParams(designateNode));
        // The 100 ms pause runs before the broadcast. If the thread is interrupted, the exception
        // is printed and swallowed, and the broadcast still goes out.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(intent);
        Log.d("test","----> 发送nodechange广播了");
    }

    public static void notifyClearFilter(Context context,String taskid){
        // Same main-thread rule as notifyNodePathChange: nothing is sent from the main thread.
        if(CoreCommonUtil.isMainThread()){
            return;
        }
        // Carries no extras; the action name alone, with the task id appended, signals the clear.
        Intent intent = new Intent("broadcast_refresh_designatenodeclear_"+taskid);
        try {
            // A shorter 50 ms pause. An interrupt is printed and the broadcast is still sent.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        context.sendBroadcast(intent);
        Log.d("test","----> 发送广播clear了");
    }
}
