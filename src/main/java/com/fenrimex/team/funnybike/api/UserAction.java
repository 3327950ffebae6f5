/*
 * Declares the server endpoints as a Retrofit interface, which ApiServiceSupport.build turns into
 * the proxy that callers get from getUserAction. Every method is a POST whose arguments travel as
 * URL query parameters, and Retrofit leaves out any parameter whose value is null.
 * CustomInterceptor adds token, device, timestamp and sign, which is why methods such as UserInfo
 * take no arguments. The declared reply type picks the Gson parsing, and so which branch of
 * WrapperCallback checks the reply. Several paths, including user/message, user/pay and user/fund,
 * are declared more than once with different reply types so the caller chooses the parsing.
 */
package com.fenrimex.team.funnybike.api;

import com.fenrimex.team.funnybike.bean.AdDao;
import com.fenrimex.team.funnybike.bean.AddressListDao;
import com.fenrimex.team.funnybike.bean.AliRengouDao;
import com.fenrimex.team.funnybike.bean.BaseStringList;
import com.fenrimex.team.funnybike.bean.CarDetailsDao;
import com.fenrimex.team.funnybike.bean.CheckTripDao;
import com.fenrimex.team.funnybike.bean.ConfigDao;
import com.fenrimex.team.funnybike.bean.DepositListDao;
import com.fenrimex.team.funnybike.bean.DuihuanListDao;
import com.fenrimex.team.funnybike.bean.FaultListDao;
import com.fenrimex.team.funnybike.bean.FeiYongDao;
import com.fenrimex.team.funnybike.bean.IntergalListDao;
import com.fenrimex.team.funnybike.bean.JournalDao;
import com.fenrimex.team.funnybike.bean.LoginDao;
import com.fenrimex.team.funnybike.bean.MainDao;
import com.fenrimex.team.funnybike.bean.MessageDao;
import com.fenrimex.team.funnybike.bean.MoneyDao;
import com.fenrimex.team.funnybike.bean.NegativeDao;
import com.fenrimex.team.funnybike.bean.None;
import com.fenrimex.team.funnybike.bean.PackageListDao;
import com.fenrimex.team.funnybike.bean.RecordDao;
import com.fenrimex.team.funnybike.bean.RetrunDao;
import com.fenrimex.team.funnybike.bean.SDetailDao;
import com.fenrimex.team.funnybike.bean.ServiceListDao;
import com.fenrimex.team.funnybike.bean.ShenSuDao;
import com.fenrimex.team.funnybike.bean.TripDetailsDao;
import com.fenrimex.team.funnybike.bean.UpdateDao;
import com.fenrimex.team.funnybike.bean.WePayDao;
import com.fenrimex.team.funnybike.bean.WePayRenGou;
import com.fenrimex.team.funnybike.bean.XinYongDao;
import com.fenrimex.team.funnybike.bean.XingchengDetailtDao;
import com.fenrimex.team.funnybike.bean.YongCheDao;
import com.fenrimex.team.funnybike.bean.YueKaDao;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 *api 调用接口
 */

public interface UserAction {
    /**
     * When no token is stored yet, the interceptor leaves out token but still signs the request.
     */
    @POST("common/login")
    Call<LoginDao> Login(@Query("mobile") String mobile, @Query("password") String password);
    /**
     * 基础参数 type string 设备类型 city string 城市 area string 区县 lat string 纬度
     * lng string 经度
     */
    @POST("common/main")
    Call<MainDao> Main(@Query("province") String province, @Query("city") String city,
                       @Query("area") String area, @Query("lat") String lat, @Query("lng") String lng);
    /**
     * 基础参数 无 type string 发送类型 mobile string 手机号 guess string 随机码
     */
    @POST("common/scode")
    Call<None> Code(@Query("guess") String guess, @Query("mobile") String mobile, @Query("type") String type);

    /**
     * Takes mobile, the new password and a code, and replies with the same LoginDao shape as
     * Login.
     */
    @POST("common/password")
    Call<LoginDao> Password(@Query("mobile") String mobile, @Query("password") String password,
                            @Query("code") String code);

    /**
     * master_id is sent as given; passing null leaves it out of the URL.
     */
    @POST("common/register")
    Call<LoginDao> Register(@Query("mobile") String mobile, @Query("password") String password, @Query("code") String code, @Query("master_id") String master_id);
    /**
     * 基础参数 type string 设备类型 token string 令牌
     */
    @POST("user/info")
    Call<LoginDao> UserInfo();

    /**
     * Shares its path with buyCard2. This one reads the reply as None, so WrapperCallback checks
     * it through its None branch.
     */
    @POST("user/buyCard")
    Call<None> buyCard(@Query("card_id") String card_id, @Query("way") String way);

    /**
     * Sends the same card_id and way as buyCard but parses the reply as WePayDao; the caller picks
     * the method that fits the reply it expects.
     */
    @POST("user/buyCard")
    Call<WePayDao> buyCard2(@Query("card_id") String card_id, @Query("way") String way);

    @POST("common/nad")
    Call<AdDao> commonAd();

    /**
     * Config, Guide and Message all parse into ConfigDao.
     */
    @POST("common/config")
    Call<ConfigDao> Config();
    /**
     * 基础参数 无
     */
    @POST("common/logout")
    Call<None> logout();

    /**
     * Parsed as BaseStringList, the same type JournalPay3 uses.
     */
    @POST("user/dextract")
    Call<BaseStringList> dextract();
    /**
     * 基础参数 无
     */
    @POST("user/ilist")
    Call<DuihuanListDao> ilist();

    /**
     * 基础参数 type string 设备类型 car_id 汽车id
     */
    @POST("common/detail")
    Call<CarDetailsDao> carDetails(@Query("car_id") String car_id);

    @POST("user/updpwd")
    Call<None> Updpwd(@Query("oldpwd") String oldpwd, @Query("newpwd") String newpwd);

    @POST("user/exchange")
    Call<None> exchange(@Query("i_id") String i_id);
    /**
     * @param oldpwd  原密码
     * @param mobile  新手机号
     * @param code 验证码
     */

    @POST("user/chgmobile")
    Call<LoginDao> ChangeMobile(@Query("oldpwd") String oldpwd, @Query("mobile") String mobile, @Query("code") String code);

    /**
     * @param realname   真实姓名
     * @param idcardno   身份证号
     * @param idpositive 身份证正面
     * @param idreverse  身份证反面
     */

    @POST("user/update")
    Call<LoginDao> changeUserInfo(@Query("realname") String realname, @Query("idcardno") String idcardno, @Query("idpositive") String idpositive,
                                  @Query("idreverse") String idreverse, @Query("img") String img, @Query("name") String name);
    /**
     * 基础参数 无
     */
    @POST("common/version")
    Call<UpdateDao> Version();


    /**
     * Coordinates go as strings, so the caller controls their format and precision.
     */
    @POST("car/scan")
    Call<YongCheDao> Scan(@Query("code") String code, @Query("type") String type, @Query("lat") String lat, @Query("lng") String lng);

    /**
     * Needs no arguments because the identifying values come from the interceptor.
     */
    @POST("common/trip")
    Call<CheckTripDao> Trip();

    @POST("common/option")
    Call<MoneyDao> Option();
    /**
     * 基础参数 token string 令牌 type string 设备类型 page string 当前页
     */
    @POST("user/credit")
    Call<XinYongDao> Credit(@Query("page") String page);

    @POST("common/guide")
    Call<ConfigDao> Guide();

    @POST("common/service")
    Call<ServiceListDao> service();

    @POST("user/cycling")
    Call<FeiYongDao> Cycling();
    /**
     * 基础参数 无
     */
    @POST("user/message")
    Call<ConfigDao> Message();

    @POST("user/mlist")
    Call<AddressListDao> mlist();

    @POST("user/mark")
    Call<None> mark(@Query("title") String title, @Query("address") String address, @Query("lat") String lat, @Query("lng") String lng, @Query("district") String district);

    @POST("user/mylist")
    Call<PackageListDao> MyList(@Query("page") String page);
    /**
     * 基础参数 token string 令牌 type string 设备类型 page string 当前页
     */
    @POST("user/negative")
    Call<NegativeDao> Negative(@Query("page") String page);
    /**
     * 基础参数 token string 令牌 type string 设备类型 page string 当前页
     */
    @POST("user/journal")
    Call<JournalDao> Journal(@Query("page") String page);

    /**
     * Shares the user/jdetail path with jdetail but parses the reply as TripDetailsDao instead of
     * XingchengDetailtDao.
     */
    @POST("user/jdetail")
    Call<TripDetailsDao> JournalDetails(@Query("trip_id") String trip_id);

    /**
     * Takes trip_id like JournalDetails but uses a different path and a RecordDao reply.
     */
    @POST("user/record")
    Call<RecordDao> JournalRecord(@Query("trip_id") String trip_id);

    /**
     * All six values, including force, are strings; a null one is left out rather than sent empty.
     */
    @POST("car/return")
    Call<RetrunDao> Return(@Query("journal_id") String journal_id, @Query("code") String code, @Query("type") String type,
                           @Query("lat") String lat, @Query("lng") String lng, @Query("force") String force);
    /**
     * 基础参数 token string 令牌 字符串，同服务器连接凭证
     */
    @POST("user/message")
    Call<MessageDao> userNotice(@Query("page") String page);

    /**
     * Takes the same journal_id that Return and the JournalPay methods use.
     */
    @POST("car/lock")
    Call<None> Lock(@Query("journal_id") String journal_id, @Query("type") String type);
    /**
     * 基础参数 token string 令牌 type string 设备类型 page string 当前页
     */
    @POST("user/myappeal")
    Call<ShenSuDao> Myappeal(@Query("page") String page, @Query("type") String type);



    /**
     * Charge and Charge2 send identical parameters to user/charge. Charge checks the reply as
     * None; Charge2 parses it as WePayDao.
     */
    @POST("user/charge")
    Call<None> Charge(@Query("money") String money, @Query("type") String type, @Query("way") String way,
                      @Query("discount") String discount, @Query("total") String total, @Query("rule_id") String rule_id);


    @POST("user/charge")
    Call<WePayDao> Charge2(@Query("money") String money, @Query("type") String type, @Query("way") String way,
                           @Query("discount") String discount, @Query("total") String total, @Query("rule_id") String rule_id);


    /**
     * 基础参数 无
     */
    @POST("user/monthCard")
    Call<YueKaDao> userMonthCard();

    /**
     * page is an int here and in intergal. Retrofit writes it as decimal text, so 2 is sent as
     * page=2, just like the string pages elsewhere.
     */
    @POST("user/deposit")
    Call<DepositListDao> deposit( @Query("page") int page);

    /**
     * JournalPay1, JournalPay2 and JournalPay3 share this path and both parameters. They differ
     * only in reply type: None, WePayDao or BaseStringList.
     */
    @POST("user/pay")
    Call<None> JournalPay1(@Query("journal_id") String journal_id, @Query("way") String way);

    @POST("user/pay")
    Call<WePayDao> JournalPay2(@Query("journal_id") String journal_id, @Query("way") String way);


    /**
     * mark_id is the only parameter, and the reply is checked as None.
     */
    @POST("user/cmark")
    Call<None> cmark(@Query("mark_id") String mark_id);


    @POST("user/pay")
    Call<BaseStringList> JournalPay3(@Query("journal_id") String journal_id, @Query("way") String way);

    @POST("user/fault")
    Call<FaultListDao> fault();

    /**
     * Thirteen string parameters. Any left null are dropped from the URL, so a call can fill only
     * the ones it needs.
     */
    @POST("user/appeal")
    Call<None> Appeal(@Query("credit_id") String credit_id, @Query("content") String content, @Query("img") String img,
                      @Query("type") String type, @Query("relation_id") String relation_id, @Query("fault_id") String fault_id,
                      @Query("attach_img") String attach_img, @Query("address") String address, @Query("title") String title,
                      @Query("c_type") String c_type, @Query("code") String code, @Query("lat") String lat,
                      @Query("lng") String lng);

    /**
     * fundFund3 and fundFund2 send the same five parameters to user/fund and differ only in reply
     * type, AliRengouDao or WePayRenGou.
     */
    @POST("user/fund")
    Call<AliRengouDao> fundFund3(@Query("count") String count, @Query("way") String way, @Query("total") String total,
                                 @Query("city") String city, @Query("district") String district);


    @POST("user/fund")
    Call<WePayRenGou> fundFund2(@Query("count") String count, @Query("way") String way, @Query("total") String total,
                                  @Query("city") String city, @Query("district") String district);


    @POST("user/intergal")
    Call<IntergalListDao> intergal(@Query("page") int page);

    @POST("user/adetail")
    Call<SDetailDao> aDetails(@Query("appeal_id") String appeal_id);

    @POST("user/jdetail")
    Call<XingchengDetailtDao> jdetail(@Query("trip_id") String trip_id);

    /**
     * The Java name is carId but the query name is car_id, the same name carDetails uses.
     */
    @POST("user/reserve")
    Call<None> reserve(@Query("car_id") String carId);

    //取消预约
    @POST("user/cancelReserve")
    Call<None> cancelReserve(@Query("reserve_id") String reserve_id);

    /**
     * Posts journal_id to user/updintergal; the method name differs from the path.
     */
    @POST("user/updintergal")
    Call<None> shareSucess(@Query("journal_id") String journal_id);

    /**
     * 分享
     */
    @POST("common/share")
    Call<None> commonShared(@Query("category") String category, @Query("record_id") String record_id);

}
