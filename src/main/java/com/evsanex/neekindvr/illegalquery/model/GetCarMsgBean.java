/*
 * Models the car-info reply, whose msg field is either an object of car fields or plain text. The
 * nested deserializer reads errCode as text and fills msg only when it is a JSON object, so a text
 * msg leaves getMsg null. The deserializer only takes effect where it is registered on a
 * GsonBuilder.
 */
package com.evsanex.neekindvr.illegalquery.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * getCert.php 的返回：errCode 为 1001 时 msg 是车辆信息，否则 msg 是一句提示文字
 */
public class GetCarMsgBean {
    private String errCode;
    private MsgBean msg;

    public String getErrCode() {
        return errCode;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String number;
        private String brand;
        private String series;
        private String year;
        private String frame;
        private String engine;

        public String getNumber() {
            return number;
        }

        public String getBrand() {
            return brand;
        }

        public String getSeries() {
            return series;
        }

        public String getYear() {
            return year;
        }

        public String getFrame() {
            return frame;
        }

        public String getEngine() {
            return engine;
        }
    }

    /** msg 可能是对象也可能是字符串，只有对象才是车辆信息 */
    public static class GetCarMsgBeanDeserializer implements JsonDeserializer<GetCarMsgBean> {
        @Override
        public GetCarMsgBean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Gson's getAsJsonObject throws if the top-level value is not an object.
            JsonObject object = json.getAsJsonObject();
            GetCarMsgBean bean = new GetCarMsgBean();
            if (object.has("errCode") && !object.get("errCode").isJsonNull()) {
                // getAsString accepts a number or a string, so 1001 and "1001" both give "1001"; a
                // missing or null errCode stays null.
                bean.errCode = object.get("errCode").getAsString();
            }
            JsonElement msg = object.get("msg");
            if (msg != null && msg.isJsonObject()) {
                // The context fills the plain car fields.
                bean.msg = context.deserialize(msg, MsgBean.class);
            }
            return bean;
        }
    }
}
