/*
 * Converts between Date and the zone-less "yyyy-MM-dd HH:mm:ss" text stored in createtime and
 * modifytime, using the JVM default time zone in both directions; a new SimpleDateFormat on each
 * call means no formatter state is shared between threads.
 */
package cn.evberia.sdsi.paas.file.impl;

import cn.evberia.sdsi.paas.file.exception.PaasException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 *
 */
public class DateUtils {
    private static String FORMAT_STRING = "yyyy-MM-dd HH:mm:ss";

    /**
     * 将日期字符串转化为日期
     * @param dateStr 日期字符串
     * @return 日期
     * @throws PaasException 异常
     */
    static Date parseStringToDate(String dateStr) throws PaasException {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_STRING);
        Date date = null;
        try {
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            // Parse failures are rethrown as PaasException, keeping the ParseException as the
            // cause.
            throw new PaasException(e.getMessage(), e);
        }
        return date;
    }

    /**
     * 将日期转化为字符串
     * @param date 日期
     * @return 字符串
     */
    static String parseDateToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_STRING);
        return sdf.format(date);
    }

}
