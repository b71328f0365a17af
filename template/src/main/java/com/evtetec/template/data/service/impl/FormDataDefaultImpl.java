/*
 * Fills in form field defaults before a form is shown. A field's defaultvalue wrapped in "|" is a
 * placeholder, and setDefaultValue resolves it from the current user, department, unit, tenant,
 * clock or session. Any other value is copied into defaultname. setFileExtensionsAndMaxLength then
 * gives attachment and picture fields the system extensions and maximum size when they have none.
 * After the fields are processed, the replace-type form event runs through IFormEventService. The
 * three-argument overload can also make visible fields read-only.
 */
package com.evtetec.template.data.service.impl;

import com.google.common.base.Joiner;
import com.evtetec.core.HorizonCore;
import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.core.tree.TreeModel;
import com.evtetec.core.tree.TreeNode;
import com.evtetec.file.util.FileInfo;
import com.evtetec.platform.org.dto.UserDTO;
import com.evtetec.platform.org.service.IUserService;
import com.evtetec.template.data.service.IFormDataDefaultService;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormField;
import com.evtetec.template.form.service.IFormEventService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.template.util.FormUtil;
import com.evtetec.third.Organization;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.third.build.OrgDirector;
import com.evtetec.third.entity.OrgData;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 表单数据默认值处理实现类
 */
@Service
public class FormDataDefaultImpl implements IFormDataDefaultService {

	/**
	 * Used only to fire FormStaticVar.EVENT_TYPE_REPLACE after defaults are replaced.
	 */
	@Autowired
	private IFormEventService formEventService;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.evtetec.template.data.service.IFormDataDefaultService#replaceDefaultValue
	 * (com.evtetec.template.form.entity.Form [])
	 */
	@Override
	public void replaceDefaultValue(Form... forms) {
		// Every form's fields are replaced first, then the event fires once with the whole array;
		// with no forms the event still fires with an empty array.
		for (Form form : forms) {
			List<FormField> formFields = form.getFormFields();
			this.replaceDefaultValue(formFields);
		}
		formEventService.executeFormEvent(FormStaticVar.EVENT_TYPE_REPLACE, null, null, forms);
	}

    @Override
    public void replaceDefaultValue(boolean replaceDefault, boolean resetFieldStyle, Form form) {
        List<FormField> formFields = form.getFormFields();
        // A form without fields returns here, so neither the style reset nor the replace event
        // happens.
        if (formFields==null || formFields.isEmpty())
            return;
            
        for (FormField formField : formFields) {

            if (resetFieldStyle) {
                String displayType = formField.getDisplayType();
                // Every display type except the two hidden ones becomes FIELD_READ, so hidden
                // fields stay hidden. displayType must not be null.
                if (!displayType.equals(FormStaticVar.FIELD_HIDE) && !displayType.equals(FormStaticVar.FIELD_HIDE_DYNAMIC) ) {
                    formField.setDisplayType(FormStaticVar.FIELD_READ);
                }
            }

            // With replaceDefault false, values are left alone and the event below is skipped.
            if (replaceDefault) {
                String defValue = formField.getDefaultvalue();
                
                // defValue must be non-null. A lone "|" also passes both tests and reaches the
                // session replacement at the end of setDefaultValue.
                if ( defValue.startsWith("|") && defValue.endsWith("|") ) {
                    setDefaultValue(formField);
                } else {
                    // A literal default is used as both shown name and stored value.
                    formField.setDefaultname(defValue);
                    formField.setDefaultvalue(defValue);
                    
                    // Only literal defaults get file defaults; resolved placeholders skip this
                    // call.
                    setFileExtensionsAndMaxLength(formField);
                }
            }
        }

        if (replaceDefault) {
            formEventService.executeFormEvent(FormStaticVar.EVENT_TYPE_REPLACE, null, null, form);
        }
    }

	/**
	 * 替换默认值
	 *
	 * @param formFields
	 */
	private void replaceDefaultValue(List<FormField> formFields) {
		// Same per-field steps as the three-argument overload, without the style reset or its own
		// event.
		if (formFields==null || formFields.isEmpty())
			return;

		for (FormField formField : formFields) {
			String defValue = formField.getDefaultvalue();
			
			if ( defValue.startsWith("|") && defValue.endsWith("|") ) {
			    setDefaultValue(formField);
			} else {
                formField.setDefaultname(defValue);
                formField.setDefaultvalue(defValue);
			    
	            // 设置每种文件类型的默认支持拓展名和最大长度
	            setFileExtensionsAndMaxLength(formField);
			}
		}
	}

	/*
	 * 设置每种文件类型的默认支持拓展名和最大长度（37：文件字段，38：图片字段）
	 */
	@Override
	public void setFileExtensionsAndMaxLength(FormField formField) {
		// Only attachment and picture input types are changed; every other type returns unchanged.
		if (formField.getInputtype() != FormStaticVar.F_FIELD_ATTACHMENTFLEX && formField.getInputtype() != FormStaticVar.F_FIELD_PICFLEX) {
			return;
		}
		String defValue = formField.getDefaultvalue();
		String inputLength = formField.getInputlength();
		// An empty default gets the system list for its type, for example a picture field with ""
		// gets FileInfo.getImgExtensions(). A non-empty default is kept.
		if (formField.getInputtype() == FormStaticVar.F_FIELD_ATTACHMENTFLEX && !StringUtil.hasValue(defValue)) {
			defValue = FileInfo.getAllowableExtensions();
		} else if (formField.getInputtype() == FormStaticVar.F_FIELD_PICFLEX && !StringUtil.hasValue(defValue)) {
			defValue = FileInfo.getImgExtensions();
		}
		formField.setDefaultvalue(defValue);
		
        // Null, empty or "0" counts as unset and becomes FileInfo.getMaxSize() as text.
        if (!StringUtil.hasValue(inputLength) || "0".equals(inputLength)) {
            inputLength = String.valueOf(FileInfo.getMaxSize());
            formField.setInputlength(inputLength);
        }
        
	}

    @Override
    public void setFileExtensionsAndMaxLength(List<FormField> formFields) {
        if ( formFields == null || formFields.isEmpty() )
            return;
        
        for (FormField formField : formFields) {
            setFileExtensionsAndMaxLength(formField);
        }
    }

    /**
     * 默认值替换表达式：
     * 如果包含 |APPPATH|(程序所在路径)|  |SERVERCODE|(服务代码/租户代码) |，则替换为相应值
     *
     * @param formField
     */
    private void setDefaultValue(FormField formField) {
        // Constants are compared case-insensitively in order and the first match wins. Branches
        // that do not set defName keep the field's existing name.
        String defValue = formField.getDefaultvalue();
        String defName = formField.getDefaultname();
        // The tenant's Organization is fetched on every call, even for branches that never use it.
        Organization organization = ThirdAdapterFactory.instanse(HorizonCore.TENANT_CODE.value()).getOrganizationInstance();
        
        // 自动替换表达式
        if ( FormStaticVar.DEF_APP_PATH.equalsIgnoreCase(defValue) ) {
            defValue = HorizonCore.CONTEXT_PATH.value();
            
        } else if ( FormStaticVar.DEF_USER_ID.equalsIgnoreCase(defValue) ) {
            // User ids get a "U_" prefix, so user id 42 becomes "U_42"; department ids get "D_"
            // below.
            defValue = "U_" + HorizonCore.USER_ID.value();
            defName = HorizonCore.USER_NAME.value();
            
        } else if ( FormStaticVar.DEF_USER_NAME.equalsIgnoreCase(defValue) ) {
            defName = HorizonCore.USER_NAME.value();
            defValue = HorizonCore.USER_NAME.value();
            
        } else if ( FormStaticVar.DEF_USER_LOGIN.equalsIgnoreCase(defValue) ) {
            Map<String, String> map = organization.getUserById(HorizonCore.USER_ID.value(), HorizonCore.TENANT_IDENTIFIER.value());
            // The login name comes from the "login_name" key of the user map.
            defValue = map.get("login_name");
            defName = HorizonCore.USER_NAME.value();
            
        } else if ( FormStaticVar.DEF_DEPT_NAME.equalsIgnoreCase(defValue) ) {
            defValue = HorizonCore.DEPT_NAME.value();
            defName = HorizonCore.DEPT_NAME.value();
            
        } else if ( FormStaticVar.DEF_DEPT_ID.equalsIgnoreCase(defValue) ) {
            defValue = "D_" +  HorizonCore.DEPT_ID.value();
            defName = HorizonCore.DEPT_NAME.value();
            
        } else if ( FormStaticVar.DEF_OWNER_ID.equalsIgnoreCase(defValue) ) {
            IUserService service = SpringContextHolder.getBean(IUserService.class);
            List<String> list = service.findOwners(HorizonCore.USER_ID.value());
            //多个下属ID分号分隔
            defValue = Joiner.on(";").join(list);
            defName = defValue;
            
        } else if ( FormStaticVar.DEF_ALL_USER_ID.equalsIgnoreCase(defValue) ) {
            defValue = organization.getAllUserids(HorizonCore.USER_ID.value(), null);
            defName = defValue;
            
        } else if ( FormStaticVar.DEF_UNIT_NAME.equalsIgnoreCase(defValue) ) {
            OrgData orgData = getUnit();
            // Without a unit, both value and name become null.
            defValue = orgData != null ? orgData.getName() : null;
            defName = defValue;
            
        } else if ( FormStaticVar.DEF_UNIT_ID.equalsIgnoreCase(defValue) ) {
            OrgData orgData = getUnit();
            defValue = orgData != null ? orgData.getId() : null;
            defName = orgData != null ? orgData.getName() : null;
            
        } else if ( FormStaticVar.DEF_DATETIME.equalsIgnoreCase(defValue) ) {  //格式yyyy-MM-dd HH:mm:ss
            defValue = DateUtil.formatDateTime(DateUtil.getNowDate(), "yyyy-MM-dd HH:mm:ss");

        } else if ( FormStaticVar.DEF_DAY.equalsIgnoreCase(defValue) ) {  //格式dd
            defValue = DateUtil.getNow();
            // These substring offsets rely on DateUtil.getNow() returning yyyy-MM-dd HH:mm:ss:
            // indexes 8–10 hold the day, 5–7 the month, and 11 onward the time.
            defValue = defValue.substring(8 , 10);

        } else if ( FormStaticVar.DEF_MONTH.equalsIgnoreCase(defValue) ) { //格式MM
            defValue = DateUtil.getNow();
            defValue = defValue.substring(5 , 7);

        } else if ( FormStaticVar.DEF_YEAR.equalsIgnoreCase(defValue) ) {
            defValue = DateUtil.getYear();
            
        } else if ( FormStaticVar.DEF_TIME.equalsIgnoreCase(defValue) ) { //格式 HH:mm:ss
            defValue = DateUtil.getNow();
            defValue = defValue.substring(11);

        } else if ( FormStaticVar.DEF_DATE.equalsIgnoreCase(defValue) ) { //格式 yyyy-MM-dd
            defValue = DateUtil.getYearMonthDay();
            
        } else if ( FormStaticVar.DEF_SERVER_CODE.equalsIgnoreCase(defValue) ) {
            // The server-code and tenant-code placeholders both resolve to the tenant code.
            defValue = HorizonCore.TENANT_CODE.value();
            
        } else if ( FormStaticVar.DEF_TENANTCODE.equalsIgnoreCase(defValue) ) {
            defValue = HorizonCore.TENANT_CODE.value();
            
        } else if ( FormStaticVar.DEF_TELEPHONE.equalsIgnoreCase(defValue) ) {
            IUserService service = SpringContextHolder.getBean(IUserService.class);
            UserDTO user = service.getUserById(HorizonCore.USER_ID.value());
            String telephone = user.getTelephone();
            // A missing telephone yields an empty string rather than keeping the placeholder.
            if ( StringUtil.hasValue(telephone) ) 
                defValue = telephone;
            else
                defValue = "";
        } 
        else if ( defValue.startsWith("|") && defValue.endsWith("|") ) {
            // Any other "|…|" text is handed to FormUtil for session-based replacement.
            defValue = FormUtil.sessionCodeReplaceValue(defValue);
        }
        // Both values are written back, including nulls from the unit branches.
        formField.setDefaultvalue(defValue);
        formField.setDefaultname(defName);
    }

    /**
     * 获得系统默认单位
     *
     * @return
     */
    private OrgData getUnit() {
        // The unit is the second entry of the current department's data path, or the only entry for
        // a top-level department. A null or empty path returns null, and the callers then set null
        // value and name.
        TreeModel<OrgData> treeModel = OrgDirector.DEPT.tree();
        // 认为该用户所属组织，就是当前组织或者当前组织的上级（通常最上级）组织
        TreeNode<OrgData> nowDept = treeModel.getNode(HorizonCore.DEPT_ID.value());
        // The current department id must match a node in the tree, because getDataPath is called
        // on the result without a check.
        List<OrgData> parents = nowDept.getDataPath();
        if ( parents != null && !parents.isEmpty() ) {
            return parents.get(parents.size() > 1 ? 1 : 0);
        }
        return null;
    }
    
}
