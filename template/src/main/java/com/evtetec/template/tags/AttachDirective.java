/*
 * Template tag that looks up the attachments stored under a data id for one field, keeps only the
 * last attachment for each full file name, and publishes them under the name in var before
 * rendering the body. The published value is a list holding at most one inner list; that list is
 * empty when dataId is blank or the field has no attachments.
 */
package com.evtetec.template.tags;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.file.entity.StorageAttachment;
import com.evtetec.template.common.service.IFormAttachmentService;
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

/**
 * 附件标签 附件 、 图片 & 信签公用标签
 */

@Component("attachTag")
public class AttachDirective extends BaseDirective {

	@Autowired
	private IFormAttachmentService fileService;

	@Override
	public void execute(Environment env, @SuppressWarnings("rawtypes") Map params, TemplateModel[] loopVars, TemplateDirectiveBody body)
			throws TemplateException, IOException {
		String dataId = getAttribute(params, "dataId");//DATAID
		String field = getAttribute(params, "field");//当前的字段名
		String idx = getAttribute(params, "idx");//字段索引
		String var = getAttribute(params, "var");
		List<StorageAttachment> list = null;
		List<List<StorageAttachment>> dataList = Lists.newArrayList();
		if (StringUtil.hasValue(dataId)) {
			//获取当前的dataId下所有的附件集合
			Map<String, List<StorageAttachment>> mapAttachment = fileService.getAttachmentList(dataId);
			if (StringUtil.hasValue(idx)) {//如果idx有值
				// With idx "2" and field "file", the lookup key becomes "file2".
				field = field + idx;//字段名加索引
			}
			//在附件集合中取出当前字段名的集合
			list = mapAttachment.get(field);
		}
		if (list != null && !list.isEmpty()) {
			Map<String, List<StorageAttachment>> temMap = Maps.newLinkedHashMap();
			// Groups attachments by full file name; the linked map keeps the order in which names
			// were first seen, and each group keeps the service's order.
			for (StorageAttachment showAttachment : list) {
				String fullFileName = showAttachment.getFullFileName();
				if (temMap.containsKey(fullFileName)) {
					List<StorageAttachment> old = temMap.get(fullFileName);
					old.add(showAttachment);
					temMap.put(fullFileName, old);
				} else {
					List<StorageAttachment> temAttachment = Lists.newArrayList(showAttachment);
					temMap.put(fullFileName, temAttachment);

				}
			}
			//同名文件只取最后一个
			List<StorageAttachment> result = Lists.newArrayList();
			for (Map.Entry<String, List<StorageAttachment>> entry : temMap.entrySet()) {
				int size = entry.getValue().size();

				// For a name seen three times, size is 3 and index 2, the last one, is kept.
				result.add(entry.getValue().get(size - 1));
			}
			dataList.add(result);
		}

		// Published as a global even when empty, so the body always finds var.
		env.setGlobalVariable(var, new SimpleCollection(dataList));
		body.render(env.getOut());
	}

}
