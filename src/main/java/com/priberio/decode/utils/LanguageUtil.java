/*
 * Maps the device's current locale to short language and region tags. checkLaunguageType reads the
 * locale from the given context's configuration. The other methods read Locale.getDefault() and
 * give the same result whether ctx is null or not. getLanguageMode builds on getLanguageAndCountry
 * to choose one of five translation codes.
 */
package com.priberio.decode.utils;

import android.content.Context;

import java.util.Locale;

public class LanguageUtil {

   /**
    * Returns "zh" or "en" when the language code ends with that suffix, and "" for any other
    * language, for example "fr" gives "".
    */
   public static String checkLaunguageType(Context ctx){
       String language = ctx.getResources().getConfiguration().locale.getLanguage();
       if (language.endsWith("zh")){
           return "zh";
       }else if (language.endsWith("en")){
           return "en";
       }
       return "";
   }

    /**
     * 获取系统语言
     * @return zh en
     */
    public static  String getLanguageCode(Context ctx) {
        String localLanguageCode = "";
        if(ctx == null) {
            localLanguageCode = Locale.getDefault().getLanguage();
        } else {
            localLanguageCode = Locale.getDefault().getLanguage();
        }

        return localLanguageCode;
    }

    /**
     * 获取国家代码
     * @param ctx
     * @return CN
     */
    public static  String getCountry(Context ctx){
        String localCountry = "";
        if(ctx == null){
            localCountry = Locale.getDefault().getCountry();
        }else{
            localCountry = Locale.getDefault().getCountry();
        }
        return localCountry;
    }

    /**
     * 获取语言和国家代码
     * @param ctx
     * @return zh_CN en_US
     */
    public static  String getLanguageAndCountry(Context ctx){
        String localCountry = "";
        if(ctx == null){
            localCountry = Locale.getDefault().toString();
        }else{
            localCountry = Locale.getDefault().toString();
        }
        return localCountry;
    }

    /**
     * 返回翻译的语言
     * @return en zh_CN zh_TW(繁体) ja ko
     */
    public static  String getLanguageMode(Context ctx){

        String languageAndCountry = getLanguageAndCountry(ctx);
        String language = "";
        // Traditional Chinese is tested before simplified, and a script tag counts as well as a
        // region, so "zh_TW", "zh_HK" and "zh_TW_#Hant" all give "zh_TW", while "zh_CN" or
        // "zh_CN_#Hans" give "zh_CN".
        if( languageAndCountry.contains("Hant")  || languageAndCountry.contains("zh_TW") ||
                languageAndCountry.contains("zh_HK")   ){
            language = "zh_TW";
        }else if(languageAndCountry.contains("Hans")  || languageAndCountry.contains("zh_CN")){
            language = "zh_CN";
        }else if(languageAndCountry.contains("en")){
            language = "en";
        }else if(languageAndCountry.contains("ja")){
            language = "ja";
        }else if(languageAndCountry.contains("ko")){
            language = "ko";
        }else{
            // Any locale that matched none of the checks above, such as "fr_FR", falls back to
            // "en".
            language = "en";
        }

        return language;
    }

}
