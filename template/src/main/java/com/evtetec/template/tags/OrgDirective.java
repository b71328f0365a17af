/*
 * FreeMarker directive that turns a stored organization value (def) into display strings for a
 * form field. The numeric type attribute decides how def is read. User ids, login names and dept
 * ids are split and looked up through the user or dept service, then put back in input order and
 * joined with ';' into id, name and login strings. A third-party organization value is resolved
 * through the tenant's adapter. The three strings go into one map in a one-element list, published
 * as the global variable named by var before the body renders.
 */
package com.evtetec.template.tags;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.core.HorizonCore;
import com.evtetec.platform.org.entity.Dept;
import com.evtetec.platform.org.entity.User;
import com.evtetec.platform.org.service.IDeptService;
import com.evtetec.platform.org.service.IUserService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.third.Organization;
import com.evtetec.third.ThirdAdapterFactory;
import com.evtetec.utils.StringUtil;

import freemarker.core.Environment;
import freemarker.template.SimpleCollection;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("orgTag")
public class OrgDirective extends BaseDirective {

    @Autowired
    private IUserService userService;
    @Autowired
    private IDeptService deptService;

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
        String var = getAttribute(params, "var");
        String type = getAttribute(params, "type");
        String def = getAttribute(params, "def");
        String name = "";
        String id = "";
        String login = "";
        // All lookup is skipped when def is empty, leaving id, name and login as empty strings;
        // type is parsed only inside this branch, so a missing or non-numeric type throws
        // NumberFormatException only when def has a value.
        if (StringUtil.hasValue(def)) {
            int iType = Integer.parseInt(type);
            List<String> list = null;
            // 30: user ids, 31: login names, 32: dept ids, 51: third-party organization
            switch (iType) {
                case FormStaticVar.F_FIELD_USER_ID:
                    // Every "U_" is removed from def before splitting, so both prefixed and bare
                    // ids are accepted.
                    def = def.replace("U_", "");
                    list = splitter(def);
                    List<User> users = userService.findUserByIds(list);
                    List<User> newList = Lists.newArrayList();
                    // Walking the requested ids in the outer loop keeps the caller's order rather
                    // than the service's; ids with no matching user are dropped, and a repeated id
                    // yields that user once per repetition.
                    for (String userId : list) {
                        for (User userInfo : users) {
                            if (Objects.equal(userId, userInfo.getId())) {
                                newList.add(userInfo);
                            }
                        }
                    }
                    // newList is never null; when no id matched, the case exits and all three
                    // strings stay empty.
                    if (newList == null || newList.isEmpty()) {
                        break;
                    }
                    List<String> ids = Lists.newArrayList();
                    List<String> names = Lists.newArrayList();
                    List<String> logins = Lists.newArrayList();
                    for (User user : newList) {
                        // Ids get the "U_" prefix back on output. Example: if splitter yields [a,
                        // b] and those users are named Ann and Bob, id becomes "U_a;U_b" and name
                        // "Ann;Bob".
                        ids.add("U_" + user.getId());
                        names.add(user.getName());
                        logins.add(user.getLoginName());
                    }
                    id = Joiner.on(";").join(ids);
                    name = Joiner.on(";").join(names);
                    login = Joiner.on(";").join(logins);
                    break;
                case FormStaticVar.F_FIELD_USER_LOGIN:
                    // Same flow as the user-id case, but users are matched on login name; the
                    // output id is still the "U_"-prefixed user id.
                    def = def.replace("U_", "");
                    list = splitter(def);
                    List<User> loginList = userService.findUserByLonginNames(list);
                    List<User> rltLoginList = Lists.newArrayList();
                    for (String loginName : list) {
                        for (User userInfo : loginList) {
                            if (Objects.equal(loginName, userInfo.getLoginName())) {
                                rltLoginList.add(userInfo);
                            }
                        }
                    }
                    if (rltLoginList == null || rltLoginList.isEmpty()) {
                        break;
                    }
                    List<String> loginids = Lists.newArrayList();
                    List<String> loginnames = Lists.newArrayList();
                    List<String> loginlogins = Lists.newArrayList();
                    for (User user : rltLoginList) {
                        loginids.add("U_" + user.getId());
                        loginnames.add(user.getName());
                        loginlogins.add(user.getLoginName());
                    }
                    id = Joiner.on(";").join(loginids);
                    name = Joiner.on(";").join(loginnames);
                    login = Joiner.on(";").join(loginlogins);
                    break;
                case FormStaticVar.F_FIELD_DEPT_ID:
                    // Departments are matched by id with "D_" stripped and later re-added; login
                    // is never set in this case and stays empty.
                    def = def.replace("D_", "");
                    list = splitter(def);
                    List<Dept> depts = deptService.findDeptByIds(list);
                    List<Dept> deptList = Lists.newArrayList();
                    for (String deptId : list) {
                        for (Dept deptInfo : depts) {
                            if (Objects.equal(deptId, deptInfo.getId())) {
                                deptList.add(deptInfo);
                            }
                        }
                    }
                    if (deptList == null || deptList.isEmpty()) {
                        break;
                    }
                    List<String> dids = Lists.newArrayList();
                    List<String> alias = Lists.newArrayList();
                    for (Dept dept : deptList) {
                        dids.add("D_" + dept.getId());
                        alias.add(dept.getDeptName());
                    }
                    id = Joiner.on(";").join(dids);
                    name = Joiner.on(";").join(alias);
                    break;
                case FormStaticVar.F_FIELD_ORG:
                    // The raw def becomes the id unchanged and only the name is resolved, through
                    // the organization adapter chosen by the current tenant code; login stays
                    // empty.
                    Organization organization = ThirdAdapterFactory.instanse(HorizonCore.TENANT_CODE.value()).getOrganizationInstance();
                    id = def;
                    name = organization.getNameByIds(def, null);
                    break;
                default:
                    // Any other type code echoes def as the name, with empty id and login.
                    name = def;
                    break;
            }
        }
        // Every branch leaves the same three keys in the map, so templates can read id, name and
        // login without presence checks.
        List<Map<String, String>> dataList = Lists.newArrayList();
        Map<String, String> dataMap = Maps.newHashMap();
        dataMap.put("id", id);
        dataMap.put("name", name);
        dataMap.put("login", login);
        dataList.add(dataMap);
        env.setGlobalVariable(var, new SimpleCollection(dataList));
        body.render(env.getOut());
    }

    /**
     * Joins the value under colume from each map with ';' and then deletes the trailing separator;
     * null or empty input gives "". Example: maps holding a and b give "a;b". A missing key is
     * appended as the text "null".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private String showData(List<Map> mapData, String colume) {
        StringBuilder builder = new StringBuilder();
        if (null != mapData && !mapData.isEmpty()) {
            for (Map map : mapData) {
                String val = (String) map.get(colume);
                builder.append(val).append(";");
            }
            builder.deleteCharAt(builder.lastIndexOf(";"));
        }
        return builder.toString();
    }

    /**
     * Same as the two-argument form but puts join before each value; with join "U_" and values a
     * and b the result is "U_a;U_b".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private String showData(List<Map> mapData, String colume, String join) {
        StringBuilder builder = new StringBuilder();
        if (null != mapData && !mapData.isEmpty()) {
            for (Map map : mapData) {
                String val = (String) map.get(colume);
                builder.append(join).append(val).append(";");
            }
            builder.deleteCharAt(builder.lastIndexOf(";"));
        }
        return builder.toString();
    }
}
