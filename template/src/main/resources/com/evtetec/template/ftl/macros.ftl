<#-- Field macros for the stored form HTML (HtmlFormHapper writes <@txt fieldMap["KEY"] 1/> etc.) and the form body.
Each field is a plain input named {formid}_{FIELD}; sub-table cells add _{row}. Print mode (usehtml 3) is read-only. -->
<#setting number_format="computer">
<#setting boolean_format="c">
<#setting date_format="yyyy-MM-dd">
<#setting datetime_format="yyyy-MM-dd HH:mm:ss">
<#assign hzRead = (form.usehtml!0) == 3>
<#macro txt f n=1><@hzField f/></#macro>
<#macro select f n=1><@hzField f/></#macro>
<#macro radio f n=1><@hzField f/></#macro>
<#macro checkbox f n=1><@hzField f/></#macro>
<#macro editor f n=1><@hzField f/></#macro>
<#macro ueditor f n=1><@hzField f/></#macro>
<#macro org f n=1><@hzField f/></#macro>
<#macro sign f n=1><@hzField f/></#macro>
<#macro opinion f n=1><@hzField f/></#macro>
<#macro dtable f n=1><@hzField f/></#macro>
<#macro attach f n=1><@hzField f/></#macro>

<#macro hidden nm v><input type="hidden" name="${nm}" value="${v?html}"/></#macro>

<#-- One field: f the FormField, sfx the row suffix, row a sub-table row, pro the parent's read-only state.
     ID fields are posted once, by hzKeys: the save joins repeated values with ";". -->
<#macro hzField f sfx="" row="" pro=false>
<#local t = f.inputtype>
<#local up = f.field?upper_case>
<#local nm = f.formid + "_" + up + sfx>
<#if row?is_hash><#local v = (row[f.field?lower_case])!"">
<#elseif (dataId!"")?has_content><#local v = (formData[f.formid + "_" + up])!"">
<#else><#local v = f.defaultvalue!""></#if>
<#local v = v?string>
<#local dt = f.displayType!"">
<#local ro = hzRead || pro || dt?starts_with("read")>
<#if dt == "noOut" || (up == "ID" && !row?is_hash)><#return></#if>
<#if t == 16>
<#if dt?starts_with("hide")><div style="display:none"></#if>
<@dynamicTableTag var="hzDt" type="16" def=f.defaultvalue!"" dataId=dataId!"" displayType=ro?then("readAll", dt) allownull=(f.allownull!0)?c>
<#list hzDt as d>
<#local cells = d.fields?filter(c -> c.field?upper_case != "ID" && c.field?upper_case != "PARENTID")>
<table id="${f.formid}_${up}" border="1">
<tr><#list cells as c><#if !(c.displayType!"")?starts_with("hide") && c.displayType! != "noOut"><th>${(c.fieldName!c.field)?html}</th></#if></#list></tr>
<#local rows = d.dformData>
<#list (rows?size > 0)?then(rows, [""]) as r>
<tr><#list cells as c><#if !(c.displayType!"")?starts_with("hide")><td><@hzField c, "_" + r?index, r, ro/></td></#if></#list>
<td hidden><#list cells as c><#if (c.displayType!"")?starts_with("hide")><@hzField c, "_" + r?index, r, ro/></#if></#list><@hidden d.dform.id + "_ID_" + r?index, (r?is_hash)?then(r.id!"", "")/></td></tr>
</#list>
</table>
</#list>
</@dynamicTableTag>
<#if dt?starts_with("hide")></div></#if>
<#elseif dt?starts_with("hide")>
<@hidden nm, v/>
<#elseif [2, 19, 22, 25, 28, 29, 36, 9, 26, 27]?seq_contains(t)>
<@dictTag src=f.dictid!"" var="hzDict" type=t?c allownewvalue=(f.allownewvalue!0)?c def=v>
<#if ro>
<span id="${nm}"><#list hzDict as o><#if o.selected?has_content>${(o.name!"")?html} </#if></#list></span><@hidden nm, v/>
<#elseif [9, 26, 27]?seq_contains(t)>
<#list hzDict as o><label><input type="${(f.selecttype == 0)?then('radio', 'checkbox')}" name="${nm}" value="${(o.value!"")?html}" ${o.selected} ${f.event}/>${(o.name!"")?html}</label> </#list>
<#else>
<select name="${nm}" ${f.event}><option value=""></option><#list hzDict as o><option value="${(o.value!"")?html}" ${o.selected}>${(o.name!"")?html}</option></#list></select>
</#if>
</@dictTag>
<#elseif [5, 6, 30, 31, 32, 51]?seq_contains(t)>
<@orgTag var="hzOrg" type=t?c def=v><#list hzOrg as o>
<#if ro><span id="${nm}">${(o.name!"")?html}</span><@hidden nm, v/><#else><input type="text" name="${nm}" value="${v?html}" ${f.event}/> <span>${(o.name!"")?html}</span></#if>
</#list></@orgTag>
<#elseif t == 10>
<@signTag var="hzSign" def=v?html><span id="${nm}"><#list hzSign as s>
<span>${(s.name!"")?html} ${(s.datetime!"")?html}<#if (s.pic!"")?has_content> <img src="${s.pic?html}" alt=""/></#if></span>
</#list></span></@signTag><@hidden nm, v/>
<#elseif t == 11 || t == 12>
<@opinionTag dataId=dataId!"" field=up userId=userInfo.user_id var="hzOpin"><#list hzOpin as o>
<div id="${nm}_OPINIONS"><#list o.opinion![] as op><div>${(op.opinionText!"")?html} - ${(op.userName!"")?html} ${(op.saveTime!"")?html}</div></#list></div>
<#if !ro><input type="text" name="${nm}" list="${nm}_PHRASES"/><datalist id="${nm}_PHRASES"><#list o.custorm![] as p><option value="${(p.comments!"")?html}"/></#list></datalist></#if>
</#list></@opinionTag>
<#elseif t == 37 || t == 38>
<@attachTag dataId=(row?is_hash)?then(row.id!"", dataId!"") field=up var="hzAtt"><#local ids = []>
<span id="${nm}"><#list hzAtt as l><#list l as a><#local ids = ids + [a.id]>
<a href="${path}/horizon/template/formdata/downloadfile.wf?fileId=${a.id}">${a.fullFileName?html}</a>
</#list></#list></span><@hidden f.formid + "_" + up + "_ID" + sfx, ids?join(";")/></@attachTag>
<#elseif t == 4 || t == 42>
<#if ro><div id="${nm}">${v}</div><@hidden nm, v/><#else><textarea name="${nm}" ${f.event}>${v?html}</textarea></#if>
<#else>
<#if t == 13 && !ro && !(dataId!"")?has_content && !row?is_hash && (f.doccoderule!"")?has_content>
<@autoNumberTag numbval=f.doccoderule var="hzNum"><#list hzNum as l><#list l as x><#local v = x></#list></#list></@autoNumberTag>
</#if>
<#if ro><span id="${nm}">${v?html}</span><@hidden nm, v/><#else><input type="text" name="${nm}" value="${v?html}" ${f.event}/></#if>
</#if>
</#macro>

<#-- The keys the save reads: FORMID, {formId}_TABLENAME, {formId}_ID, USER_ID and each related table's {tableId}_ID. -->
<#macro hzKeys>
<input type="hidden" name="FORMID" value="${form.id}"/>
<input type="hidden" name="${form.id}_TABLENAME" value="${form.tablename!}"/>
<input type="hidden" name="${form.id}_ID" value="${dataId!}"/>
<input type="hidden" name="USER_ID" value="${userInfo.user_id}"/>
<#list form.tableRelations![] as r><@hidden r.tableid + "_ID", (formData[r.tableid + "_ID"])!""/>
</#list>
</#macro>

<#-- The form body: the stored HTML layout, a graphic form, or a plain table of the fields. -->
<#macro hzBody>
<#if form.usehtml == 1 || (form.usehtml == 3 && (form.htmlCode!"")?has_content)>
<#if !fieldMap??><#assign fieldMap = {}><#list form.formFields![] as f><#assign fieldMap = fieldMap + {f.formid + "_" + f.field?upper_case : f}></#list></#if>
<#include "/com/evtetec/template/ftl/body_" + form.id + ".ftl">
<#elseif form.usehtml == 2 || (form.serverpath!"")?has_content>
<div style="position:relative;width:${form.width!}px;height:${form.height!}px">
<#if (form.serverpath!"")?has_content><img src="${path}/${form.serverpath}" alt="" style="position:absolute;left:0;top:0"/></#if>
<#list form.formFields![] as f><#if (f.divleft!"")?has_content><div style="position:absolute;left:${f.divleft}px;top:${f.divtop!}px;width:${f.width!}px;height:${f.height!}px"><@hzField f/></div><#else><@hzField f/></#if></#list>
</div>
<#else>
<table>
<#list form.formFields![] as f><#if !(f.displayType!"")?starts_with("hide") && f.displayType! != "noOut"><tr><th>${(f.fieldName!f.field)?html}</th><td><@hzField f/></td></tr></#if></#list>
</table>
<#list form.formFields![] as f><#if (f.displayType!"")?starts_with("hide")><@hzField f/></#if></#list>
</#if>
</#macro>
