<#-- A workflow step's form body (key W_{formId}): the step page around it posts the fields and shows the buttons. -->
<#include "/com/evtetec/template/ftl/macros.ftl">
<@hzKeys/>
<@hzBody/>
