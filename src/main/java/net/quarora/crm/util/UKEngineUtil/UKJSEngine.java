/*
 * Runs form scripts in a Rhino interpreter and exposes to them every method of this class marked
 * UKJSAnnotation; each of these logs its arguments and forwards to a UKJSEngineListener.
 * Construction stores the listener, enters a Rhino context on the current thread and evaluates a
 * generated prelude. That prelude defines a global app whose members call back into this instance
 * by reflection. Scripts passed to runScript then call app.methodName(...) in the same scope.
 * Methods flagged returnObject must return a JSON string with type and value keys, which the
 * generated wrapper unpacks. exit releases the context and must come last.
 */
package net.quarora.crm.util.UKEngineUtil;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * 基于Rhino的JS引擎，
 * 把带UKJSAnnotation的方法暴露给脚本，实际处理交给UKJSEngineListener
 */
public class UKJSEngine {
    /**
     * Supplies the class name substituted into the prelude's Class.forName call and the class
     * loader published to scripts as javaLoader.
     */
    private Class clazz = UKJSEngine.class;

    /**
     * Receives every call a script makes through app. The engine itself keeps no form state, so
     * all real behaviour and every returned value come from the implementation.
     */
    public interface UKJSEngineListener {
        void designateRowFieldFilterNodes(String sheetName, String fieldName, String path);

        void designateRowFieldFilterDataSource(String sheetName, String fieldName, Object inputType, Object dataSource);

        void designateRowFieldNode(String sheetName, String fieldName, String nodePath, Boolean self);

        void designateRowFieldDataSource(String sheetName, String fieldName, Object inputType, Object dataSource);

        Object getCurrentFormID();

        Object getMainFormID();

        Object getParentForm();

        void setRowFieldRequired(String sheetName, Object rowIndex, String fieldName, Boolean required);

        void setRequired(String fieldName, Boolean required);

        String getCurrentUserID();

        /**
         * Its result passes through the returnObject wrapper, so it must be a JSON string with
         * type and value keys.
         */
        Object request(String path, String method, Object paramsObject, Object headerObject);

        // 对字段进行设置只读状态
        void setRowFieldReadOnly(String sheetName, Object rowIndex, String fieldName, Boolean readonly);

        void setReadOnly(String fieldName, Boolean readOnly);

        void setRowFieldVisible(String sheetName, Object rowIndex, String fieldName, Boolean visible);

        void setVisible(String fieldName, Boolean visible);

        void alert(Object message, Object title);

        /**
         * Still exposed to scripts, because UKJSEngine.designateNodes carries UKJSAnnotation and
         * forwards here.
         */
        @Deprecated
        void designateNodes(String nodePath, String unionType, Boolean self);

        /**
         * nodePath :      node的路径  getMainForm().getSheet("主表").getField("区域")
         * unionType:    node的类型 ,取值为：designateFilterNodes, designateNodes, designateNode
         */
        void designateFilterNodes(String nodePath, String unionType);

        /**
         * nodePath :     node的路径  getMainForm().getSheet("主表").getField("区域")
         * self:          node的类型 ,取值为：true:只有一级,false:级联
         */
        void designateNode(String nodePath, String unionType, Boolean self);

        /**
         * Called when a script calls app.clearFilter. The engine logs only the method name, not
         * the field.
         */
        void clearFilter(String fieldName);

        void designateDataSourceByName(String nodePath, Object dataSource);

        void designateFilterDataSourceByName(String nodePath, Object dataSource);

        void designateDataSource(String nodePath, Object dataSource);

        void designateFilterDataSource(String nodePath, Object dataSource);

        Object getValue(String nodePath);

        void setValue(Object nodePath, Object value, Object script);

        void setValueByName(String nodePath, Object value);

        /**
         * Returned to the script as a Java array, with no JSON unpacking, because the matching
         * engine method uses returnObject = false.
         */
        Object[] getTableHeader(String sheetName, Object columnIndex);

        int getTableRowCount(String sheetName);

        String getRowValue(String sheetName, Object extra);

        void setRowValue(String sheetName, Object rowIndex, Object extra);

    }


    /**
     * Rhino binds a Context to the thread that entered it, so init, runScript and exit are
     * expected on that one thread.
     */
    private Context rhino;
    private Scriptable scope;
    private UKJSEngineListener ukjsEngineListener;

    /**
     * The listener is assigned before init() because a prelude evaluation error is reported
     * through alert, which forwards to the listener.
     */
    public UKJSEngine(UKJSEngineListener ukjsEngineListener) {
        this.ukjsEngineListener = ukjsEngineListener;
        init();
    }


    private void init() {
        // getAllFunctions returns a template with one %s, in the ScriptAPI line. Formatting it
        // with the class name yields the runnable prelude.
        String ukFunction = String.format(getAllFunctions(), clazz.getName());
        this.rhino = Context.enter();
        // Level -1 selects Rhino's interpreted mode, so no JVM bytecode is generated. Android's
        // runtime cannot load such bytecode.
        this.rhino.setOptimizationLevel(-1);
        this.scope = this.rhino.initStandardObjects();
        // javaContext is this engine, the receiver passed to every reflective invoke in the
        // generated wrappers.
        ScriptableObject.putProperty(this.scope, "javaContext", Context.javaToJS(this, this.scope));
        ScriptableObject.putProperty(this.scope, "javaLoader", Context.javaToJS(clazz.getClassLoader(), this.scope));
        try {
            // Defines app in this scope. Every later runScript evaluates against the same scope,
            // so scripts see app and any globals left by earlier scripts.
            this.rhino.evaluateString(this.scope, ukFunction, clazz.getSimpleName(), 1, null);
        } catch (Exception e) {
            // Errors are shown through the listener and logged rather than thrown, so the
            // constructor always returns.
            this.alert("UKJSEngine 运行异常", e.getMessage());
            Log.e("UKJSEngine 运行异常", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Pairs with the inputType parameters of the DataSource methods. The engine only logs and
     * forwards inputType and never compares it with these values.
     */
    public static final int INPUTTYPE_NAME = 0;
    public static final int INPUTTYPE_ID = 1;

    /**
     * These keys match what the returnObject wrapper reads: retStr.type, retStr.value and the
     * 'json' type test.
     */
    public static final String VALUE = "value";
    public static final String VALUETYPE = "type";
    public static final String VALUETYPE_JSON = "json";
    public static final String VALUETYPE_NOTJSON = "notjson";

    /**
     * Static cache of the unformatted template, built on the first call and reused by later
     * engines in the same process.
     */
    private static String allJSFunctionString = "";

    private String getAllFunctions() {
        if (!TextUtils.isEmpty(allJSFunctionString)) return allJSFunctionString;

        String functionString = "";
        // The %s placeholder stays in the cached string and is filled in by init with
        // String.format.
        String headerString = "\n var ScriptAPI = java.lang.Class.forName(\"%s\", true, javaLoader);\n";

        // 获取本类所有方法进行JS中转层翻译
        Method[] methods = getClass().getDeclaredMethods();
        // getDeclaredMethods returns this class's own methods, public or not, in no fixed order.
        // Only those carrying UKJSAnnotation are bridged.
        for (Method method : methods) {
            UKJSAnnotation annotation = method.getAnnotation(UKJSAnnotation.class);
            if (annotation == null) continue;

            // 定义一个JS方法， 并进行传值
            String methodName = method.getName();
            // Publishes the wrapper as a member of the App instance. This assignment comes before
            // the function declarations in the text, which works because JavaScript hoists
            // function declarations to the top of App.
            functionString += String.format("    this.%s = %s;\n", methodName, methodName);
            // 对传值进行翻译
            String methodClassType = "";
            String methodRealParams = "";
            String methodInvokeParams = "";
            // For setVisible(String, Boolean) the result is type list
            // ",[java.lang.String,java.lang.Boolean]", parameters "param0,param1" and invoke
            // arguments ",param0,param1". A method with no parameters gets all three empty.
            Class[] paramsTypeNameArray = method.getParameterTypes();
            if (paramsTypeNameArray != null && paramsTypeNameArray.length > 0) {
                String[] methodTypeArray = new String[paramsTypeNameArray.length];
                String[] methodRealParamsArray = new String[paramsTypeNameArray.length];
                for (int i = 0; i < paramsTypeNameArray.length; i++) {
                    methodTypeArray[i] = paramsTypeNameArray[i].getName();
                    methodRealParamsArray[i] = "param" + i;
                }
                // Class names are written unquoted, so Rhino resolves them as Java class objects
                // and the array can be passed to getMethod as its parameter types.
                methodClassType = String.format(",[%s]", TextUtils.join(",", methodTypeArray));
                methodRealParams = TextUtils.join(",", methodRealParamsArray);
                methodInvokeParams = "," + methodRealParams;
            }

            // Non-void methods get a return before the invoke call, so their value reaches the
            // script. Void wrappers return undefined.
            String returnVoid = method.getReturnType().getSimpleName().equals("void") ? "" : "return";

            // Looks up the Method once when the prelude runs, using the exact parameter types.
            // Overloads with other signatures are not reached.
            headerString += String.format(" var method_%s = ScriptAPI.getMethod(\"%s\"%s);\n", methodName, methodName, methodClassType);
            // The wrapper JSON-parses the Java result and reads type and value. When type is
            // 'json' it parses value again and returns the object. If that parse fails, or for any
            // other type, it returns value as it stands. For example
            // '{"type":"json","value":"{\"a\":1}"}' yields {a:1}.
            if (annotation.returnObject()) {
                headerString += String.format(" function %s(%s){\n"
                        + "    var retStr = method_%s.invoke(javaContext%s);\n"
                        + "    var retStr = JSON.parse(retStr);\n"
                        + "    var type = retStr.type;\n"
                        + "    var value = retStr.value;\n"
                        + "    if(type == 'json'){\n"
                        + "        var ret = {};\n"
                        + "        try{ \n"
                        + "            ret = JSON.parse(value);\n"
                        + "            return ret;\n"
                        + "        }catch(e){\n"
                        + "            //return retStr;\n"
                        + "        }\n"
                        + "    }else{\n"
                        + "        value = value;\n"
                        + "    }\n"
                        + "    return value;\n }\n", methodName, methodRealParams, methodName, methodInvokeParams);
            } else {
                // Plain wrapper: it passes the Java return value to the script unchanged, with no
                // JSON handling.
                headerString += String.format(" function %s(%s){\n    %s method_%s.invoke(javaContext%s);\n }\n", methodName, methodRealParams, returnVoid, methodName, methodInvokeParams);
            }

        }

        // 对定义的JS方法进行创建
        String appClass = String.format(" app = new App();\n function App(){\n%s%s\n}", functionString, headerString);

        // Stores the template in the static cache and returns it in the same statement.
        return allJSFunctionString = appClass;
    }

    /**
     * 运行JS内容
     */
    public void runScript(String script) {
        try {
            // Evaluated in the shared scope, so the script can call app.methodName(...).
            // Exceptions are reported through alert and the log and never propagate to the caller.
            this.rhino.evaluateString(this.scope, script, clazz.getSimpleName(), 1, null);
        } catch (Exception e) {
            this.alert("UKJSEngine 运行异常", e.getMessage());
            Log.e("UKJSEngine 运行异常", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * 退出JS的运行
     */
    public void exit() {
        // Releases this thread's Rhino context. The fields are cleared afterwards, so runScript
        // cannot be used after exit.
        if (this.rhino != null) Context.exit();
        this.scope = null;
        this.rhino = null;
    }

    /**
     * 标记暴露给JS的方法
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface UKJSAnnotation {
        /**
         * true selects the JSON-unpacking wrapper, so the annotated method must return a JSON
         * string with type and value keys. false returns the raw value.
         */
        boolean returnObject() default false;
    }

    /**
     * 获取当前用户ID
     */
    @UKJSAnnotation(returnObject = true)
    public String getCurrentUserID() {
        // The listener is called twice, once for the log line and once for the returned value.
        // Without a listener the result is an empty string.
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "getCurrentUserID() : " + ukjsEngineListener.getCurrentUserID());
            return ukjsEngineListener.getCurrentUserID();
        }
        return "";
    }

    /**
     * 返回父表单的对象
     */
    @UKJSAnnotation(returnObject = true)
    public Object getParentForm() {
        if (null != ukjsEngineListener) {
            // Gson serialises the listener's result for the log, and the listener is then called
            // again for the value returned to the wrapper.
            Log.d(getClass().getSimpleName(), "getParentForm()  = \n " + new Gson().toJson(ukjsEngineListener.getParentForm()));
            return ukjsEngineListener.getParentForm();
        }
        return null;
    }

    @UKJSAnnotation
    public void designateRowFieldFilterNodes(String sheetName, String fieldName, String path) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateRowFieldFilterNodes() ："
                    + " " + sheetName
                    + " , " + fieldName
                    + " ------> " + path);
            // Only forwards. When no listener is set the call does nothing and the script gets no
            // error.
            ukjsEngineListener.designateRowFieldFilterNodes(sheetName, fieldName, path);
        }
    }

    /**
     * 获取当前表单ID
     */
    @UKJSAnnotation(returnObject = true)
    public Object getCurrentFormID() {
        // Returns null when there is no listener. Otherwise it returns whatever the listener
        // gives, which the returnObject wrapper then parses.
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "getCurrentFormID() ");
            return ukjsEngineListener.getCurrentFormID();
        }
        return null;
    }

    /**
     * 获取主表id
     */
    @UKJSAnnotation(returnObject = true)
    public Object getMainFormID() {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "getMainFormID() ");
            return ukjsEngineListener.getMainFormID();
        }
        return null;
    }


    /**
     * 对子表某行的字段进行必填设定
     */
    @UKJSAnnotation
    public void setRowFieldRequired(String sheetName, Object rowIndex, String fieldName, Boolean required) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "setRowFieldRequired() ："
                    + " sheetName: " + sheetName
                    + " , rowIndex : " + rowIndex
                    + " , fieldName:" + fieldName
                    + " ------> " + required);
            // rowIndex stays an Object because it arrives straight from the script. The listener
            // decides how to read it.
            ukjsEngineListener.setRowFieldRequired(sheetName, rowIndex, fieldName, required);
        }
    }

    @UKJSAnnotation
    public void setRequired(String fieldName, Boolean required) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "isRequired() ：" + " fieldName = " + fieldName + " , isRequired  = " + required);
            ukjsEngineListener.setRequired(fieldName, required);
        }
    }


    @UKJSAnnotation
    public void designateRowFieldFilterDataSource(String sheetName, String fieldName, Object inputType, Object dataSource) {
        if (null != ukjsEngineListener) {
            // inputType is logged with toString, and dataSource is logged as the JSON-quoted form
            // of its toString.
            Log.d(getClass().getSimpleName(), "designateRowFieldFilterDataSource() ："
                    + " " + sheetName
                    + "  " + fieldName
                    + " , type : " + inputType.toString()
                    + " ------> " + (dataSource == null ? "null" : new Gson().toJson(dataSource.toString())));
            ukjsEngineListener.designateRowFieldFilterDataSource(sheetName, fieldName, inputType, dataSource);
        }
    }

    @UKJSAnnotation
    public void designateRowFieldNode(String sheetName, String fieldName, String nodePath, Boolean self) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateRowFieldNode() ："
                    + " " + sheetName
                    + " , " + fieldName
                    + " ------> " + nodePath
                    + " ----> " + self);
            ukjsEngineListener.designateRowFieldNode(sheetName, fieldName, nodePath, self);
        }
    }

    @UKJSAnnotation
    public void designateRowFieldDataSource(String sheetName, String fieldName, Object inputType, Object dataSource) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateRowFieldDataSource() ："
                    + " " + sheetName
                    + "  " + fieldName
                    + " , type : " + inputType.toString()
                    + " ------> " + (dataSource == null ? "null" : new Gson().toJson(dataSource.toString())));
            ukjsEngineListener.designateRowFieldDataSource(sheetName, fieldName, inputType, dataSource);
        }
    }

    /**
     * 由JS发起请求，结果交由监听者返回
     */
    @UKJSAnnotation(returnObject = true)
    public Object request(String path, String method, Object bodyDic, Object headerDic) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "request() ："
                    + " url = " + path
                    + " , method  = " + method
                    + " , bodyDic = " + new Gson().toJson(bodyDic)
                    + " , headerDic = " + new Gson().toJson(headerDic));
            return ukjsEngineListener.request(path, method, bodyDic, headerDic);
        }
        return null;
    }

    /**
     * 对子表某行的字段进行只读设定
     */
    @UKJSAnnotation
    public void setRowFieldReadOnly(String sheetName, Object rowIndex, String fieldName, Boolean readonly) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "setRowFieldReadOnly() ："
                    + " sheetName: " + sheetName
                    + " , rowIndex : " + rowIndex
                    + " , fieldName:" + fieldName
                    + " ------> " + readonly);
            ukjsEngineListener.setRowFieldReadOnly(sheetName, rowIndex, fieldName, readonly);
        }
    }


    @UKJSAnnotation
    public void setReadOnly(String fieldName, Boolean readOnly) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "setReadOnly() ："
                    + " fieldName = " + fieldName
                    + " , isReadOnly  = " + readOnly);
            ukjsEngineListener.setReadOnly(fieldName, readOnly);
        }
    }


    /**
     * 设置子表某行字段的可见与不可见
     */
    @UKJSAnnotation
    public void setRowFieldVisible(String sheetName, Object rowIndex, String fieldName, Boolean visible) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "setRowFieldVisible() ："
                    + " sheetName: " + sheetName
                    + " , rowIndex : " + rowIndex
                    + " , fieldName:" + fieldName
                    + " ------> " + visible);
            ukjsEngineListener.setRowFieldVisible(sheetName, rowIndex, fieldName, visible);
        }
    }


    @UKJSAnnotation
    public void setVisible(String fieldName, Boolean visible) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "setVisible() ：" + " " + fieldName + " ------> " + visible);
            ukjsEngineListener.setVisible(fieldName, visible);
        }
    }


    @UKJSAnnotation
    public void alert(Object msg, Object className) {
        if (null != ukjsEngineListener) {
            // Each argument is logged as Gson JSON, or as "null" when absent. The second argument
            // is passed to the listener as the alert's title.
            Log.d(getClass().getSimpleName(), "alert() ：" + " " + (msg == null ? "null" : new Gson().toJson(msg)) + " ------> " + (className == null ? "null" : new Gson().toJson(className)));
            ukjsEngineListener.alert(msg, className);
        }
    }


    /**
     * Still bridged to scripts even though the listener method is deprecated.
     */
    @UKJSAnnotation
    public void designateNodes(String nodePath, String unionType, Boolean self) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateNodes() ："
                    + " " + nodePath
                    + " ------> " + unionType
                    + " ----> " + self);
            ukjsEngineListener.designateNodes(nodePath, unionType, self);
        }
    }

    /**
     * unionType should be one of the JSDesignateNode type constants, according to the listener's
     * own documentation.
     */
    @UKJSAnnotation
    public void designateFilterNodes(String nodePath, String unionType) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateFilterNodes() ："
                    + " " + nodePath
                    + " ------> " + unionType);
            ukjsEngineListener.designateFilterNodes(nodePath, unionType);
        }
    }


    @UKJSAnnotation
    public void designateNode(String nodePath, String unionType, Boolean self) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateNode() ："
                    + " " + nodePath
                    + " ------> " + unionType
                    + " ----> " + self);
            ukjsEngineListener.designateNode(nodePath, unionType, self);
        }
    }


    @UKJSAnnotation
    public void clearFilter(String fieldName) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "clearFilter() ");
            ukjsEngineListener.clearFilter(fieldName);
        }
    }


    @UKJSAnnotation
    public void designateDataSourceByName(String nodePath, Object dataSource) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateDataSourceByName() ："
                    + " " + nodePath
                    + " ------> " + (dataSource == null ? "null" : new Gson().toJson(dataSource)));
            ukjsEngineListener.designateDataSourceByName(nodePath, dataSource);
        }
    }


    @UKJSAnnotation
    public void designateFilterDataSourceByName(String nodePath, Object dataSource) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateFilterDataSourceByName() ："
                    + " " + nodePath
                    + " ------> " + (dataSource == null ? "null" : dataSource.toString()));
            ukjsEngineListener.designateFilterDataSourceByName(nodePath, dataSource);
        }
    }

    @UKJSAnnotation
    public void designateDataSource(String nodePath, Object dataSource) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateDataSource() ："
                    + " " + nodePath
                    + " ------> " + (dataSource == null ? "null" : new Gson().toJson(dataSource)));
            ukjsEngineListener.designateDataSource(nodePath, dataSource);
        }
    }

    @UKJSAnnotation
    public void designateFilterDataSource(String nodePath, Object dataSource) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "designateFilterDataSource() ："
                    + " " + nodePath
                    + " ------> " + (dataSource == null ? "null" : new Gson().toJson(dataSource)));
            ukjsEngineListener.designateFilterDataSource(nodePath, dataSource);
        }
    }


    /**
     * 获取节点的值
     */
    @UKJSAnnotation(returnObject = true)
    public Object getValue(String nodePath) {
        // Returns an empty string when there is no listener. The listener's value goes through the
        // JSON-unpacking wrapper.
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "getValue() ：" + " " + nodePath);
            return ukjsEngineListener.getValue(nodePath);
        }
        return "";
    }


    /**
     * 更新节点的值
     */
    @UKJSAnnotation(returnObject = false)
    public void setValue(Object nodePath, Object value, Object script) {
        // The log line is written before the listener check, so it appears even when no listener
        // is set.
        Log.d(getClass().getSimpleName(), "setValue() ："
                + " " + (nodePath == null ? "null" : nodePath.toString())
                + " ------> " + (value == null ? "null" : new Gson().toJson(value.toString())));
        if (null != ukjsEngineListener) {
            ukjsEngineListener.setValue(nodePath, value, script);
        }
    }

    @UKJSAnnotation
    public void setValueByName(String nodePath, Object value) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "setValueByName() ："
                    + " " + nodePath
                    + " ------> " + (value == null ? "null" : new Gson().toJson(value.toString())));
            ukjsEngineListener.setValueByName(nodePath, value);
        }
    }

    /**
     * 获取表格的行数
     */
    @UKJSAnnotation(returnObject = false)
    public int getTableRowCount(String sheetName) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "getTableRowCount() ：" + " " + sheetName);
            return ukjsEngineListener.getTableRowCount(sheetName);
        }
        return 0;
    }

    /**
     * 获取一行的结果
     */
    @UKJSAnnotation(returnObject = true)
    public String getRowValue(String sheetName, Object rowIndex) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "getRowValue() ："
                    + " " + sheetName
                    + " ------> " + (rowIndex == null ? "null" : rowIndex.toString()));
            return ukjsEngineListener.getRowValue(sheetName, rowIndex);
        }
        return "";
    }


    @UKJSAnnotation(returnObject = false)
    public void setRowValue(String sheetName, Object rowIndex, Object extra) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "setRowValue() ："
                    + " " + sheetName
                    + " ------> " + (rowIndex == null ? "null" : rowIndex.toString())
                    + " ----> " + (extra == null ? "null" : new Gson().toJson(extra)));
            ukjsEngineListener.setRowValue(sheetName, rowIndex, extra);
        }
    }


    /**
     * 返回表格的表头
     */
    @UKJSAnnotation(returnObject = false)
    public Object[] getTableHeader(String sheetName, Object rowIndex) {
        if (null != ukjsEngineListener) {
            Log.d(getClass().getSimpleName(), "getTableHeader() ："
                    + " " + sheetName
                    + " ------> " + (rowIndex == null ? "null" : rowIndex.toString()));
            return ukjsEngineListener.getTableHeader(sheetName, rowIndex);
        }
        return null;
    }


}
