/*
 * Holds shared constants and one global value: Bundle extra key names, a process-wide PagingUtlity
 * for Business paging, a Serializable entity for passing id, name, cate and region between
 * screens, the response status enum, and a list of device model names needing special handling.
 */
package com.mall.szhfree.util;

import com.mall.szhfree.bean.Business;

import java.io.Serializable;
import java.util.ArrayList;

public class AppConstant {

	/**
	 * Key names for Bundle extras; the sender and the receiver must use the same constant.
	 */
	public final static String kBundleExtrasStringParams = "ExtrasStringIntegerParams";
	public final static String kBundleExtrasIntegerParams = "ExtrasIntegerParams";
	public final static String kBundleExtrasBooleanParams = "ExtrasBooleanParams";
	public final static String kBundleExtrasEntity = "ExtrasEntity";
	/**
	 * Static and mutable, so it is shared by the whole process and stays null until some code
	 * assigns it.
	 */
	public static PagingUtlity<Business> mGlobalPagingUtlity;

	/**
	 * Serializable so it can travel in an Intent or Bundle. The fixed serialVersionUID keeps
	 * serialized copies readable when the class is recompiled.
	 */
	public final static class HTTransEntityProtocol implements Serializable {

		private static final long serialVersionUID = -3338345523097278246L;

		public String id;
		public String name;
		public String cate;
		public String region;

	}

	/**
	 *
	 * @description 网络请求返回状态
	 */
	public static final class HTWebServiceConstant {
		public static enum HTWebServiceResponseStatus {
			HTWebServiceResponseStatusErrorUnknown, HTWebServiceResponseStatusCancel, HTWebServiceResponseStatusTimeout, HTWebServiceResponseStatusServerDenied, HTWebServiceResponseStatusParserError, HTWebServiceResponseStatusSuccess
		}
	}

	/**
	 * 需要适配手机型号
	 */
	public static final class HTAdaptivePhoneModel {
		/**
		 * The reference is final but the list itself can still be changed. The static block fills
		 * it once with two model strings.
		 */
		public static final ArrayList<String> ignoreModelList;

		static {
			ignoreModelList = new ArrayList<String>();
			ignoreModelList.add("Lenovo A390t");
			ignoreModelList.add("MI 2S");
		}
	}
}
