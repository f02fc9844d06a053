package com.priberio.decode.code.model;

//扫码状态，用来从服务端获取扫码结果
public enum ScanCodeState {
    //本地码值判断
    NORMAL("0"), //正常码
    /**
     * The local codes 0 to 4 are kept apart from the server codes that start with QCC.
     */
    SEARECH_DISCERN_ERROR("1"), //查询结果和识别类型不统一
    DISCERN_SEARECH_ERROR("2"), //识别结果和查询类型不统一
    CODECOPY_ERROR("3"), //条码重复
    FAIL("4"), //识别失败



    //服务端码值判断

    QCC001000("QCC001000"), // 该环境没有地址.
    QCC002000("QCC002000"), // serial格式不合法，需要为321开头的28位数字串
    QCC003000("QCC003000"), // cid为空或非法.
    QCC004000("QCC004000"), // 缺少参数.

    QCC010000("QCC010000"), // 无卡,(签单来源未找到)
    QCC010001("QCC010001"), // 激活卡为空.
    QCC010002("QCC010002"), // 卡未指定任何CID的权益.
    QCC010003("QCC010003"), // 卡绑定的CID和当前码的CID不匹配.
    QCC010004("QCC010004"), // 卡指定了权益, 但权益为空.
    QCC010010("QCC010010"), // 该卡未配置任何券.
    QCC010012("QCC010012"), // 没有惠码赠送券
    QCC010013("QCC010013"), // 未配置惠码赠券
    QCC010014("QCC010014"), // 积分未配置兑换值
    QCC010020("QCC010020"), // 过期(超过超期时间)
    QCC010021("QCC010021"), // 绑定码值规则时，该码的卡时间超出规则配置的时间
    QCC010022("QCC010022"), // 未到激活时间
    QCC010023("QCC010023"), // 不在有效周期内.
    QCC010024("QCC010024"), // 已超过限制绑定次数
    QCC010025("QCC010025"), // 数据不正确不能绑码

    QCC010026("QCC010026"), // 码使用次数已超上限
    QCC010027("QCC010027"), // 映射关系没有按照关和开轮流的规则出现
    QCC010040("QCC010040"), // 不允许被领取(属于不允许领取的机构.)

    /**
     * The server code used when the code value could not be parsed.
     */
    QCC019999("QCC019999"); //码值没有解析成功

    /**
     * This field is public and not final, so callers can change it for every user.
     */
    public String value;

    ScanCodeState(String value)
    {
        this.value = value;
    }
}
