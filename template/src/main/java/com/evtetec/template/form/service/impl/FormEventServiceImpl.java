/*
 * Loads form events and runs those of a given type by instantiating the class named in each
 * event's code. getFormEvents groups stored events by their object id. executeFormEvent walks each
 * form's own event list, filters it by type, creates a fresh instance of the named class per event
 * and calls the callback matching the event type, collecting one flag per event. Class lookup or
 * creation failures are rethrown as HorizonFormException with code 000404 or 000500.
 */
package com.evtetec.template.form.service.impl;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.evtetec.template.exception.HorizonFormException;
import com.evtetec.template.form.dao.IFormEventDao;
import com.evtetec.template.form.entity.Form;
import com.evtetec.template.form.entity.FormEvent;
import com.evtetec.template.form.service.IFormEventExecuteService;
import com.evtetec.template.form.service.IFormEventService;
import com.evtetec.template.util.FormStaticVar;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormEventServiceImpl implements IFormEventService {
	@Autowired
	private IFormEventDao formEventDao;
	
	/**
	 * 通过表单的ID查询表单事件列表
	 * 
	 * @param formIds
	 * @return
	 */
	@Override
	public ListMultimap<String, FormEvent> getFormEvents(String... formIds) {
		// Events sharing an object id keep their DAO order; a null or empty result gives an empty
		// multimap.
		List<FormEvent> result = formEventDao.getFormEvents(formIds);
		ListMultimap<String, FormEvent> map = ArrayListMultimap.create();
		if (null != result && !result.isEmpty()) {
			for (FormEvent formEvent : result) {
				map.put(formEvent.getObjid(), formEvent);
			} // end for
		} // end if
		return map;
	}

	@Override
	public boolean[] executeFormEvent(String eventType, Map<String, String[]> paraMap,
			Map<String, Map<String, List<Object>>> dataMap, Form... forms) {
		// The flow form path calls this with null paraMap and dataMap for query-open events; that
		// branch passes only the form on.
		return getResult(eventType, paraMap, dataMap, forms);
	}

	private List<FormEvent> getFormEventByEventType(List<FormEvent> events, String eventType) {
		List<FormEvent> result = Lists.newArrayList();
		for (FormEvent event : events) {
			// Matching is exact and case-sensitive on the event type string.
			if (event.getEventtype().equals(eventType)) {
				result.add(event);
			} // end if
		} // end for
		return result;
	}

	/**
	 * Returns one flag per event of this type across all forms, in order, not one flag per form; an
	 * event with an empty code runs nothing and counts as true. Forms with no events of this type
	 * add nothing, so an empty array means no event of the type exists.
	 */
	private boolean[] getResult(String eventType, Map<String, String[]> paraMap,
			Map<String, Map<String, List<Object>>> dataMap, Form... forms) {
		List<Boolean> resultList = Lists.newArrayList();
		for (Form form : forms) {
			if (null != form.getFormEvents() && !form.getFormEvents().isEmpty()) {
				List<FormEvent> events = this.getFormEventByEventType(form.getFormEvents(), eventType);
				for (FormEvent event : events) {
					boolean bool = true;
					try {
						String className = event.getEventcode();
						if (StringUtil.hasValue(className)) {
							// A new instance is made for every event run, so the event class needs
							// an accessible no-argument constructor and its instance fields do not
							// carry over between runs.
							Class<?> eventClass = Class.forName(className);
							IFormEventExecuteService iformEventExecute = (IFormEventExecuteService) eventClass.newInstance();
							bool = executeEvent(iformEventExecute,eventType,form,paraMap,dataMap);
						} // end if
					} catch (ClassNotFoundException e) {
						throw new HorizonFormException("000404", "ClassNotFound没有找到指定的类", e);
					} catch (InstantiationException e) {
						throw new HorizonFormException("000500", "类初始化失败", e);
					} catch (IllegalAccessException e) {
						throw new HorizonFormException("000500", "非法的调用参数", e);
					}
					resultList.add(bool);
				} // end for
			} // end if
		} // end for
		// The Boolean list is unboxed into a primitive array of the same order.
		int iSize = resultList.size();
		boolean[] result = new boolean[iSize];
		for (int i = 0; i < iSize; i++) {
			result[i] = resultList.get(i);
		} // end for
		return result;
	}
	
	private boolean executeEvent(IFormEventExecuteService iformEventExecute,
			String eventType,Form form,Map<String, String[]> paraMap,
			Map<String, Map<String, List<Object>>> dataMap) {
		boolean result = true;
		// Each event type reaches a different callback: query open gets the form, submit the
		// request parameters, query save the data map and parameters, replace the form's fields.
		// Any other type runs no callback and counts as true.
		if(eventType.equals(FormStaticVar.EVENT_TYPE_QUERYOPEN)) {
			result = iformEventExecute.queryOpenFormEvent(form);
		}else if(eventType.equals(FormStaticVar.EVENT_TYPE_ONSUBMIT)) {
			result = iformEventExecute.onSubmitFormEvent(paraMap);
		}else if(eventType.equals(FormStaticVar.EVENT_TYPE_QUERYSAVE)) {
			result = iformEventExecute.querySaveFormEvent(dataMap, paraMap);
		}else if(eventType.equals(FormStaticVar.EVENT_TYPE_REPLACE)) {
			result = iformEventExecute.defaultValueReplaceFormEvent(form.getFormFields());
		}
		
		return result;
	} 
}
