package bravevex.android.sdk.http;

/**
 * 结果代码(响应码)
 */
public abstract class ResultCode {
	/** 未知或者未定義错誤 */
	public static final int RC_UNKNOWN_ERROR = -1;

	/** 执行成功 */
	public static final int RC_OK = 200;
	/** 执行成功，没有内容 */
	public static final int RC_NO_CONTENT = 201;
	/** 访问的资源没有发生修改，客户端可以直接使用本地缓存 */
	public static final int RC_NOT_MODIFIED = 304;
	/** 参数不正确 */
	public static final int RC_BAD_REQUEST = 400;
	/** 需要用户认证 */
	public static final int RC_UNAUTHORIZED = 401;
	/** 无访问权限 */
	public static final int RC_NOT_ALLOWED = 403;
	/** 需要认证的Id已经不存在 */
	public static final int RC_NOT_EXISTS = 402;
	/** 数据重复 */
	public static final int RC_DUPLICATE = 450;
	/** 请求的资源数据主键id存在冲突，特指创建对象数据时发生主键id重复 */
	public static final int RC_DUPLICATE_ID = 451;
	/** 请求的资源数据存在内容重复 */
	public static final int RC_DUPLICATE_CONTENT_TYPE = 452;

	/** QWP错误码为417，表示该请求需要依赖其他请求，而其他请求有失败的。 */
	public static final int RC_BAD_RESPONSE = 417;
	
	/** 请求的实体过大 */
	public static final int RC_REQUEST_ENTITY_TOO_LARGE = 413;
	
	/** 服务器错误 */
	public static final int RC_INTERNAL_SERVER_ERROR = 500;

	/** 用户不存在。即注冊錯誤 */
	public static final int RC_USER_UNREGISTERED = 1000;
	/** 密码不匹配。即登入錯誤 */
	public static final int RC_USER_PASSWORD_MISMATHCH = 1001;
	/** 用户已被锁定。即久无活动失效了 */
	public static final int RC_USER_LOCKED = 1002;
	/** 用户已被删除。即已经删除，与锁定无关 */
	public static final int RC_USER_DELETE = 1003;
	/** 用戶已被注册 */
	public static final int RC_USER_REGISTERED = 1004;
	/** 限制注册用户数量，达到上限 */
	public static final int RC_USER_LIMIT_REGISTER = 1005;
	/** 用户未激活 */
	public static final int RC_USER_UNLOCKED = 1006;
    /** 验证码不对 */
    public static final int RC_USER_VERIFY_CODE_ERROR = 1007;
    /** 验证码已过期 */
    public static final int RC_USER_VERIFY_CODE_EXPIRE = 1008;

	/** 账户数量达到上限 */
	public static final int RC_ACCOUNT_OVER_LIMIT = 2000;

	/** 交易绑定账户不存在 */
	public static final int RC_TRANSACTION_BIND_UNKNOWN_ACCOUNT = 3000;
	/** 交易绑定分类不存在 */
	public static final int RC_TRANSACTION_BIND_UNKNOWN_CATEGORY = 3001;
	/** 交易绑定标签不存在 */
	public static final int RC_TRANSACTION_BIND_UNKNOWN_TAG = 3002;
	/** 交易数量达到上限 */
	public static final int RC_TRANSACTION_OVER_LIMIT = 3003;
	/** 预算数量达到上限 */
	public static final int RC_BUDGET_OVER_LIMIT = 4000;
	/** 账单数量达到上限 */
	public static final int RC_BILL_OVER_LIMIT = 5000;
	/** 项目数量达到上限 */
	public static final int RC_PROJECT_OVER_LIMIT = 6000;

	/** 分类数量达到上限 */
	public static final int RC_CATEGORY_OVER_LIMIT = 7000;
	/** 分类合并失败，分类类型不一致 */
	public static final int RC_CATEGORY_MERGE_FAILED_DIFFERENT_TYPE = 7001;
	/** 分类合并失败，分类上级不一致 */
	public static final int RC_CATEGORY_MERGE_FAILED_DIFFERENT_PARENT = 7002;
}
