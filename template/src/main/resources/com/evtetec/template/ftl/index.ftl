<#-- The form page (form/default.wf, form/print.wf): the body in a form posting to formdata/save.wf, with the authorised buttons. -->
<#include "/com/evtetec/template/ftl/macros.ftl">
<!DOCTYPE html>
<html>
<head><meta charset="utf-8"/><title>${(form.formName!"")?html}</title></head>
<body>
<#if !form.checkUserSecretLevel>
<p id="secretLevel">Your secret level does not allow you to open this form.</p>
<#else>
<#if !hzRead><form id="form_${form.id}" method="post" action="${urlPrefix}/formdata/save${urlSuffix}"></#if>
<@hzKeys/>
<script>var userInfo = {<#list userInfo as k, v>"${k}": "${(v!"")?js_string}"<#sep>, </#list>};</script>
<@hzBody/>
<#if !hzRead>
<div id="buttons"><#list form.formButtons![] as b><button type="submit" id="${b.id}"<#if (b.func!"")?has_content> onclick="${b.func?html}"</#if>>${((b.buttonReName!"")?has_content?then(b.buttonReName, b.buttonName!""))?html}</button> </#list></div>
</form>
</#if>
<#if historyRecords??><script>var historyRecords = ${historyRecords};</script></#if>
<script>
${form.jsscript!}
<#list form.formButtons![] as b>${b.script!}
</#list>
</script>
</#if>
</body>
</html>
