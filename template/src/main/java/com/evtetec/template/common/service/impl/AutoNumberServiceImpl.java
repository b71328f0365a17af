/*
 * Hands out form serial numbers from an in-memory batch of ten per numbering rule, refilling the
 * batch when it runs out. getSerialNumbers takes a per-rule lock, removes and returns the lowest
 * cached number, and resets the cache when the rule's expanded pattern no longer matches the
 * cached one. setSerialNumbers builds the next batch after the stored maximum and writes the new
 * maximum through the DAO. All of this state lives in the static serialNosMap, which every
 * instance shares.
 */
package com.evtetec.template.common.service.impl;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.google.common.collect.Maps;
import com.evtetec.template.common.dao.IAutoNumberDao;
import com.evtetec.template.common.service.IAutoNumberService;
import com.evtetec.template.exception.HorizonFormException;
import com.evtetec.template.util.FormUtil;
import com.evtetec.template.util.ObjectUtil;
import com.evtetec.utils.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 表单自动编码接口
 */
@Service
public class AutoNumberServiceImpl implements IAutoNumberService {
	/**
	 * 表单自动编码缓存map
	 */
	public final static Map<String, Object> serialNosMap = Maps.newConcurrentMap();

	@Autowired
	private IAutoNumberDao autoNoDao;

	/**
	 * The weak interner returns one canonical String per rule ID, so equal IDs coming from
	 * different callers lock the same object.
	 */
	private final static Interner<String> pool = Interners.newWeakInterner();

	@Override
	public String getSerialNumbers(String serialNoId) {
		String serialNo = "";
		// 按编码规则ID加锁
		synchronized (pool.intern(serialNoId)) {
			ConcurrentHashMap<Integer, String> serialNos = (ConcurrentHashMap<Integer, String>) serialNosMap.get(serialNoId);
			// 判断是否有缓存
			if (null != serialNos && !serialNos.isEmpty()) {
				// The cached style and its expansion are stored with * removed; expanding the
				// style again now and comparing the result detects a changed expansion for this
				// rule.
				String serialStyle = (String) serialNosMap.get(serialNoId + "_serial");
				String rule = (String) serialNosMap.get(serialNoId + "_rule");
				String tempSerialNo = FormUtil.serialStyleReplaceValue(serialStyle);
				// 如果有编码格式没改变
				if (null != serialStyle && null != rule && rule.equals(tempSerialNo)) {
					// Keys run contiguously from _minNo to the end of the batch, so the lowest
					// remaining number sits at _minNo; it is removed and _minNo moves up by one.
					int minNo = (int) serialNosMap.get(serialNoId + "_minNo");
					serialNo = serialNos.get(minNo);
					serialNos.remove(minNo++);
					serialNosMap.put(serialNoId + "_minNo", minNo);
				}
				// 如果编码格式发生改变
				else {
					this.resetSerialNumber(serialNoId);
					serialNos.clear();
				}
			}
			// 自动编号缓存中没有此规则号时
			if (null == serialNos || serialNos.isEmpty()) {
				// 将当前流水号填充到缓存中返回的数据库额更新
				boolean isSuccess = this.setSerialNumbers(serialNoId);
				// If the batch has just run dry after a hand-out, it is refilled here and serialNo
				// is kept. Only an empty result recurses, re-entering the same lock, to take a
				// number from the new batch. When the rule's style has no *, setSerialNumbers
				// returns false and nothing is cached.
				if (isSuccess && !StringUtil.hasValue(serialNo)) {
					serialNo = this.getSerialNumbers(serialNoId);
				}
			}
		}
		return serialNo;
	}

	@Override
	public boolean setSerialNumbers(String serialNoId) {
		Map<Integer, String> serialNos = (ConcurrentHashMap<Integer, String>) serialNosMap.get(serialNoId);
		// 如果有serialNos并且不为空，直接返回更新成功!
		if (null != serialNos && !serialNos.isEmpty()) {
			return true;
		}
		if (null == serialNos) {
			serialNos = Maps.newConcurrentMap();
		}
		boolean isSuccess = false;
		// 从数据库中获取流水号规则
		Map<String, Object> serialNoMap = this.getSerialNumberInfo(serialNoId);
		if (null != serialNoMap && !serialNoMap.isEmpty()) {
			String serialStyle = ObjectUtil.nullToString(serialNoMap.get("serial_style"));
			// 如果有*那么更新数据,不管最大号是什么查出来,都能填充10个
			String serialNo = FormUtil.serialStyleReplaceValue(serialStyle);
			// 是否有流水号的格式
			boolean isJournal = serialNo.indexOf("*") > -1;
			if (isJournal) {
				int length = Integer.parseInt(serialNoMap.get("seriallength").toString());
				Map<String, String> maxSerialNoMap = autoNoDao.getMaxSerialNumberInfo(serialNo, serialNoId);
				// Example: a stored maximum of 20 gives keys 21 to 30, with _minNo 21, and writes
				// 30; with no stored row the batch runs from 1 to 10.
				int minNo = 1;
				int startNo = 0;
				int endNo = 10;
				if (null != maxSerialNoMap && !maxSerialNoMap.isEmpty()) {
					Object maxNoObj = maxSerialNoMap.get("maxno");
					// 缓存的最大值
					int maxNo = Integer.parseInt(maxNoObj.toString());
					minNo = maxNo + 1;// 小流水号
					startNo = maxNo;// 数据库中的最大流水号
					endNo = maxNo + endNo;// 上限
				}

				while (++startNo <= endNo) {
					// The sequence is formatted through FormUtil.intZerofill using seriallength
					// and then substituted for * in the expanded pattern.
					String numberStr = FormUtil.intZerofill(startNo, length);
					// 将编码添加到编码集合中
					serialNos.put(startNo, serialNo.replace("*", numberStr));
				}
				// 将当前流水号规则添加到缓存中方便后面重置流水号缓存使用
				serialNosMap.put(serialNoId + "_serial", serialStyle.replace("*", ""));
				serialNosMap.put(serialNoId + "_rule", serialNo.replace("*", ""));
				serialNosMap.put(serialNoId, serialNos);
				serialNosMap.put(serialNoId + "_minNo", minNo);
				// Cache is filled before the database maximum is written; on an exception or a
				// false result the numbers and _minNo are removed so none are handed out unrecorded.
				try {
					isSuccess = autoNoDao.updateSerialNumberMax(endNo, serialNo, serialNoId);
				} catch (Exception e) {
					// 更新数据库失败，则以上清空所有刚设置的缓存
					serialNosMap.remove(serialNoId);
					serialNosMap.remove(serialNoId + "_minNo");
					throw new HorizonFormException("变更数据库自动编码最大值出现异常!");
				}
				if (!isSuccess) {
					serialNosMap.remove(serialNoId);
					serialNosMap.remove(serialNoId + "_minNo");
				}
			}
		}
		return isSuccess;
	}

	@Override
	public boolean resetSerialNumber(String serialNoId) {
		// 清空所有缓存数据
		serialNosMap.remove(serialNoId);
		serialNosMap.remove(serialNoId + "_minNo");
		serialNosMap.remove(serialNoId + "_serial");
		serialNosMap.remove(serialNoId + "_rule");
		return true;
	}

	@Override
	public Map<String, Object> getSerialNumberInfo(String serialNoId) {
		return autoNoDao.getSerialNumberInfo(serialNoId);
	}

}
