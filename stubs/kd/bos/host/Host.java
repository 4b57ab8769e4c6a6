/*
 * 苍穹（Kingdee Cosmic）宿主的替身：按 forms/ 下的表单元数据打开表单和列表，
 * 并持有内存数据存储、按单据和面板保存的附件、权限授予和发往 conm 应用的服务调用。
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class Host {
    private static final Map<String, Map<String, DynamicObject>> STORE = new HashMap<>();
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new HashMap<>();
    private static final Set<String> GRANTS = new HashSet<>();
    /** 发往 conm 应用的服务调用：{云, 应用, 服务, 方法, 参数}。 */
    public static final List<Object[]> DISPATCHED = new ArrayList<>();

    /** 打开列表：显示参数的自定义参数里带着单据的表单标识 billFormId。 */
    public static ListView openList(String billFormId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(billFormId);
        parameter.setCustomParam("billFormId", billFormId);
        return (ListView) open(parameter, null, true);
    }

    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null, false);
    }

    static FormView open(FormShowParameter parameter, FormView parent, boolean list) {
        Properties metadata = metadata(parameter.getFormId());
        String prefix = list ? "list" : "";
        FormView view = list ? new ListView(parameter) : new FormView(parameter, parent);
        try {
            for (String name : metadata.stringPropertyNames()) {
                if (name.startsWith(prefix + "control.")) {
                    String key = name.substring(prefix.length() + "control.".length());
                    view.controls.put(key, (Control) Class.forName(metadata.getProperty(name))
                            .getConstructor(String.class).newInstance(key));
                }
            }
            for (String className : metadata.getProperty(prefix + "plugins", "").split(",")) {
                if (!className.trim().isEmpty()) {
                    AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className.trim()).getConstructor().newInstance();
                    plugin.setView(view);
                    view.plugins.add(plugin);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("表单元数据有误：" + parameter.getFormId(), e);
        }
        PreOpenFormEventArgs e = new PreOpenFormEventArgs(view);
        view.plugins.forEach(plugin -> plugin.preOpenForm(e));
        if (e.isCancel()) {
            view.cancelMessage = e.getCancelMessage();
        } else {
            view.shown = true;
            view.loadData();
        }
        return view;
    }

    static Properties metadata(String formId) {
        Properties metadata = new Properties();
        try (InputStream in = Host.class.getResourceAsStream("/forms/" + formId + ".properties")) {
            if (in == null) {
                throw new IllegalArgumentException("没有表单元数据：" + formId);
            }
            metadata.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return metadata;
    }

    /** 表单的主实体类型：带列表的是单据。 */
    public static MainEntityType entityType(String formId) {
        return TYPES.computeIfAbsent(formId, id -> metadata(id).containsKey("listplugins") ? new BillEntityType(id) : new MainEntityType(id));
    }

    /** 保存：新对象从 DB.genGlobalLongId() 取主键，存的是拷贝。 */
    public static void save(DynamicObject data) {
        if (data.getLong("id") == 0L) {
            data.set("id", DB.genGlobalLongId());
        }
        STORE.computeIfAbsent(data.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .put(String.valueOf(data.getPkValue()), data.copy());
    }

    public static DynamicObject load(String entityName, Object pk) {
        DynamicObject data = STORE.getOrDefault(entityName, Collections.emptyMap()).get(String.valueOf(pk));
        return data == null ? null : data.copy();
    }

    public static List<DynamicObject> loadAll(String entityName) {
        List<DynamicObject> all = new ArrayList<>();
        STORE.getOrDefault(entityName, Collections.emptyMap()).values().forEach(data -> all.add(data.copy()));
        return all;
    }

    public static void addAttachment(String entity, Object billId, String panelKey, Map<String, Object> attachment) {
        ATTACHMENTS.computeIfAbsent(entity + "/" + billId + "/" + panelKey, k -> new ArrayList<>()).add(attachment);
    }

    public static List<Map<String, Object>> attachments(String entity, Object billId, String panelKey) {
        return new ArrayList<>(ATTACHMENTS.getOrDefault(entity + "/" + billId + "/" + panelKey, Collections.emptyList()));
    }

    public static void grant(long userId, long orgId, String appId, String entityNum, String permItemId) {
        GRANTS.add(userId + "/" + orgId + "/" + appId + "/" + entityNum + "/" + permItemId);
    }

    public static boolean granted(long userId, long orgId, String appId, String entityNum, String permItemId) {
        return GRANTS.contains(userId + "/" + orgId + "/" + appId + "/" + entityNum + "/" + permItemId);
    }

    /** 测试之间清空宿主的状态。 */
    public static void reset() {
        STORE.clear();
        TYPES.clear();
        ATTACHMENTS.clear();
        GRANTS.clear();
        DISPATCHED.clear();
    }
}
