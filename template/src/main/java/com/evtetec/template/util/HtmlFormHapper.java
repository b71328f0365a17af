/*
 * Static helpers that link a form's fields to the FreeMarker macros that render them.
 * getMacroFieldsMap indexes fields by a key made of the field's form id and its upper-cased field
 * name. getHtmlMacroMap builds, for each field, a macro call that looks the field up in a fieldMap
 * variable under that same key, so both must use the same key rule. The macro chosen depends on
 * the field's input type and, for option fields, its select type.
 */
package com.evtetec.template.util;

import com.google.common.collect.Maps;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;

import java.util.List;
import java.util.Map;

public class HtmlFormHapper {

    /**
     * A null or empty list gives an empty map; if two fields share a key, the later one replaces
     * the earlier.
     */
    public static Map<String, FormField> getMacroFieldsMap(List<FormField> formFields) {
        Map<String, FormField> map = Maps.newHashMap();
        if (null != formFields && !formFields.isEmpty()) {
            for (FormField formField : formFields) {
                String key = formField.getFormid() + "_" + formField.getField().toUpperCase();
                map.put(key, formField);
            }
        }
        return map;
    }

    public static Map<String, String> getHtmlMacroMap(Form form) {
        String formId = form.getId();
        List<FormField> formFields = form.getFormFields();
        if (null != formFields && !formFields.isEmpty()) {
            Map<String, String> macroMap = Maps.newHashMap();
            for (FormField formField : formFields) {
                String fieldMapKey = formField.getFormid() + "_" + formField.getField().toUpperCase();
                int inputType = formField.getInputtype();
                int selectType = formField.getSelecttype();
                String macro = createMacro(fieldMapKey, inputType, selectType);
                // The map key uses the form's own id and the table and field names in their
                // original case, while the macro inside uses the field's form id and upper-cased
                // name. Example: form id f1, table t, field name, an input type not listed in
                // createMacro gives key "f1_[t.name]" and macro <@txt fieldMap["f1_NAME"] 1/>, if
                // the field's form id is also f1.
                String key = formId + "_" + "[" + formField.getTableName() + "." + formField.getField() + "]";
                macroMap.put(key, macro);
            }
            return macroMap;
        }
        return Maps.newHashMap();
    }

    private static String createMacro(String fieldKey, int inputType, int selectType) {
        String macro = "";
        switch (inputType) {
            case FormStaticVar.F_FIELD_DICT_NAME:
            case FormStaticVar.F_FIELD_SELECT_NAME:
            case FormStaticVar.F_FIELD_DICT_ID:
            case FormStaticVar.F_FIELD_DICT_VALUE:
            case FormStaticVar.F_FIELD_SELECT_VALUE:
            case FormStaticVar.F_FIELD_SELECT_ID:
            case FormStaticVar.F_FIELD_SECRETLEVEL:
                macro = macroString("@select", fieldKey);
                break;
            case FormStaticVar.F_FIELD_RICHTEXT:
                macro = macroString("@editor", fieldKey);
                break;
            case FormStaticVar.F_FIELD_USER_NAME:
            case FormStaticVar.F_FIELD_DEPT_NAME:
            case FormStaticVar.F_FIELD_USER_ID:
            case FormStaticVar.F_FIELD_USER_LOGIN:
            case FormStaticVar.F_FIELD_DEPT_ID:
            case FormStaticVar.F_FIELD_ORG:
                macro = macroString("@org", fieldKey);
                break;
            case FormStaticVar.F_FIELD_OPTION_NAME:
            case FormStaticVar.F_FIELD_OPTION_VALUE:
            case FormStaticVar.F_FIELD_OPTION_ID:
                // Option fields render as radio buttons when selectType is 0 and as checkboxes for
                // any other value.
                if (selectType == 0) {
                    macro = macroString("@radio", fieldKey);
                } else {
                    macro = macroString("@checkbox", fieldKey);
                }
                break;
            case FormStaticVar.F_FIELD_SIGN:
                macro = macroString("@sign", fieldKey);
                break;
            case FormStaticVar.F_FIELD_OPINION:
            case FormStaticVar.F_FIELD_TEAM_SIGN:
                macro = macroString("@opinion", fieldKey);
                break;
            case FormStaticVar.F_FIELD_TABLE:
                macro = macroString("@dtable", fieldKey);
                break;
            case FormStaticVar.F_FIELD_ATTACHMENTFLEX:
            case FormStaticVar.F_FIELD_PICFLEX:
                macro = macroString("@attach", fieldKey);
                break;
            case FormStaticVar.F_FIELD_BAIDUEDITOR:
                macro = macroString("@ueditor", fieldKey);
                break;
            default:
                // Any input type not listed above falls back to the plain text macro.
                macro = macroString("@txt", fieldKey);
                break;
        }
        return macro;
    }

    private static String macroString(String item, String fieldKey) {
        // Builds a self-closing macro call; for "@sign" and key "f1_SIGN" it returns <@sign
        // fieldMap["f1_SIGN"] 1/>.
        return "<" + item + " fieldMap[\"" + fieldKey + "\"] 1/>";
    }
}
