/*
 * Routes ajax request paths to handler objects through one lookup table. The table is filled once,
 * in the constructor of the eagerly created static instance, so each handler is a single object
 * shared by every request that reaches it through getInstance. getWrapper does an exact,
 * case-sensitive lookup of the path and casts the stored value to AjaxCommand. The constructor is
 * public, so calling it directly builds a second, independent table with its own handler objects.
 */
package com.garvetec.bizwork.ajax.control;

import com.garvetec.bizwork.ajax.academy.ClassBookManage;
import com.garvetec.bizwork.ajax.academy.ClassBookManager;
import com.garvetec.bizwork.ajax.academy.ClassStudymadeManager;
import com.garvetec.bizwork.ajax.academy.ClassUserManager;
import com.garvetec.bizwork.ajax.academy.NeatTestManage;
import com.garvetec.bizwork.ajax.book.BookManager;
import com.garvetec.bizwork.ajax.common.ComboBoxManager;
import com.garvetec.bizwork.ajax.common.CommonAction;
import com.garvetec.bizwork.ajax.common.CommonList;
import com.garvetec.bizwork.ajax.common.TutorManage;
import com.garvetec.bizwork.ajax.homework.SetHomeworkStep1;
import com.garvetec.bizwork.ajax.homework.SetHomeworkStep2;
import com.garvetec.bizwork.ajax.homework.SetHomeworkStep3;
import com.garvetec.bizwork.ajax.homework.SetHomeworkStep4;
import com.garvetec.bizwork.ajax.homework.SetHomeworkStep5;
import com.garvetec.bizwork.ajax.smcall.AttendanceManager;
import com.garvetec.bizwork.ajax.smcall.SMCallAppContinue;
import com.garvetec.bizwork.ajax.smcall.SMCallApplication;
import com.garvetec.bizwork.ajax.smcall.SMCallMakeUp;
import com.garvetec.bizwork.ajax.sms.SMSAction;
import com.garvetec.bizwork.ajax.user.info.UserInfoAction;
import com.garvetec.bizwork.ajax.writing.EnquiryEssayAction;
import com.garvetec.bizwork.ajax.writing.WriteTeachingManager;
import com.garvetec.bizwork.ajax.writing.WriteTeachingManager_neat;
import com.garvetec.bizwork.ajax.writing.WritingCommentManage;
import com.garvetec.bizwork.ajax.writing.WritingCouponManage;
import com.garvetec.bizwork.ajax.writing.WritingManage;
import com.garvetec.bizwork.ajax.writing.WritingManage_neat;

import java.util.LinkedHashMap;

public class AjaxCommandFactory {

	/**
	 * Created when the class loads, so every registered handler is constructed at that moment.
	 */
	private static AjaxCommandFactory factory = new AjaxCommandFactory();
	/**
	 * Keys and values are typed as Object, so nothing checks at insert time that a value is an
	 * AjaxCommand; the cast happens in getWrapper.
	 */
	private LinkedHashMap<Object, Object> map = new LinkedHashMap<Object, Object>();
	public AjaxCommandFactory()
	{
		// Keys must equal the request path exactly, including case:
		// "/ajax/Academy/Class/BookManager.ajax" and "/ajax/academy/class/BookManage.ajax" are two
		// different entries with two different handlers.
		map.put("/ajax/user/info/UserInfoAction.ajax", new UserInfoAction());

		map.put("/ajax/Academy/Class/BookManager.ajax", new ClassBookManager());
		map.put("/ajax/academy/class/BookManage.ajax", new ClassBookManage());
		map.put("/ajax/Academy/Class/UserManager.ajax", new ClassUserManager());
		map.put("/ajax/Academy/Class/StudymadeManager.ajax", new ClassStudymadeManager());

		map.put("/ajax/commpn/ComboBoxManager.ajax", new ComboBoxManager());
		map.put("/ajax/homework/SetHomeworkStep1.ajax", new SetHomeworkStep1());
		map.put("/ajax/homework/SetHomeworkStep2.ajax", new SetHomeworkStep2());
		map.put("/ajax/homework/SetHomeworkStep3.ajax", new SetHomeworkStep3());
		map.put("/ajax/homework/SetHomeworkStep4.ajax", new SetHomeworkStep4());
		map.put("/ajax/homework/SetHomeworkStep5.ajax", new SetHomeworkStep5());

		
		map.put("/ajax/writing/EnquiryWriting.ajax", new EnquiryEssayAction());
		map.put("/ajax/writing/WriteTeaching.ajax", new WriteTeachingManager());
		map.put("/ajax/writing/WritingManage.ajax", new WritingManage());
		map.put("/ajax/writing/WritingCommentManage.ajax", new WritingCommentManage());
		map.put("/ajax/writing/WritingCoupon.ajax", new WritingCouponManage());
		
		
		// These five keys repeat paths registered above except "/ajax/common/TutorManage.ajax".
		// Putting an existing key replaces the earlier handler object. LinkedHashMap keeps the
		// entry at its first insertion position, so only the value changes.
		map.put("/ajax/Academy/Class/BookManager.ajax", new ClassBookManager());
		map.put("/ajax/academy/class/BookManage.ajax", new ClassBookManage());
		map.put("/ajax/Academy/Class/UserManager.ajax", new ClassUserManager());
		map.put("/ajax/common/TutorManage.ajax", new TutorManage());
		map.put("/ajax/Academy/Class/StudymadeManager.ajax", new ClassStudymadeManager());

		map.put("/ajax/sms/SMSAction.ajax", new SMSAction());
		map.put("/ajax/smcall/SMCallApplication.ajax", new SMCallApplication());
		map.put("/ajax/smcall/AttendanceManager.ajax", new AttendanceManager());
		map.put("/ajax/smcall/SMCallMakeUp.ajax", new SMCallMakeUp());
		map.put("/ajax/smcall/SMCallAppContinue.ajax", new SMCallAppContinue());

		map.put("/ajax/Common.ajax", new CommonAction());
        map.put("/ajax/CommonList.ajax", new CommonList());
        map.put("/ajax/BookManager.ajax", new BookManager());
        
        map.put("/ajax/writing/WriteTeaching_neat.ajax", new WriteTeachingManager_neat());
        map.put("/ajax/writing/WritingManage_neat.ajax", new WritingManage_neat());
        map.put("/ajax/academy/NeatTestManage.ajax", new NeatTestManage());
	}
	
	public static AjaxCommandFactory getInstance()
	{
		return factory;
	}
	
	/**
	 * Returns null for a path with no entry, so the caller must handle null before calling
	 * wrapping.
	 */
	public AjaxCommand getWrapper(String url)
	{
		return (AjaxCommand) map.get(url);
	}
}
