/*
 * Uploads images as one multipart form POST and reports the outcome to the callback as a Result
 * holding a list of ServerImgVo, tagged with the caller's requestCode. The request runs through
 * OkHttp's blocking execute, so the calling thread waits for the reply. The callback gets the
 * parsed server reply, a local FILE_NOT_EXIST result when no path exists, or a SERVER_ERROR result
 * when an exception is thrown.
 */
package com.quadevio.aijiaxiaomei.data.http;

import com.google.gson.reflect.TypeToken;
import com.quadevio.aijiaxiaomei.data.entitys.base.Result;
import com.quadevio.aijiaxiaomei.data.entitys.image.ServerImgVo;
import com.quadevio.aijiaxiaomei.util.GsonUtils;
import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImgUploadUtil {

    public interface ResponseCallback {

        void response(Integer requestCode, Result<List<ServerImgVo>> result);
    }

    /**
     * POST方式上传图片
     */
    public static void postImage(String url,String fileName, List<String> pictures,MediaType mediaType,int requestCode, final ResponseCallback callback){

        try{
            OkHttpClient httpClient = new OkHttpClient.Builder().build();
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            // Set once any path exists. It decides whether a request is sent at all, so an empty
            // list, or one where every file is missing, makes no network call.
            boolean hasFile=false;
            // Paths are neither deduplicated nor reordered, so a path listed twice becomes two
            // parts with the same file.
            for (int i=0;i<pictures.size();i++){
                File file = new File(pictures.get(i));
                if(file.exists()){
                    hasFile=true;
                    builder.addFormDataPart(fileName, file.getName(), RequestBody.create(mediaType, file));
                }
            }

            if(hasFile){
                // The public parameters are added after the images, as plain form fields.
                Map map = StringUtils.getRequestPublicParams();
                Set<Map.Entry<String, String>> set = map.entrySet();
                for (Map.Entry<String,String> entry:set){
                    builder.addFormDataPart(entry.getKey(),entry.getValue());
                }
                MultipartBody multipartBody = builder.build();

                Request.Builder builder1 = new Request.Builder().url(url);
                Request request1 = builder1.post(multipartBody).build();

                Call call = httpClient.newCall(request1);
                //执行请求
                Response response =call.execute();

                String bodyStr=response.body().string();
                // An anonymous TypeToken subclass keeps the full generic type at runtime, so Gson
                // can build the nested list of ServerImgVo instead of untyped maps.
                Type type = new TypeToken<Result<List<ServerImgVo>>>(){}.getType();
                Result<List<ServerImgVo>> result = (Result<List<ServerImgVo>>) GsonUtils.parse(bodyStr, type);
                callback.response(requestCode, result);
            }else {
                // A failure result built on the device, with the FILE_NOT_EXIST code and message
                // and no data.
                Result<List<ServerImgVo>> result = new Result<List<ServerImgVo>>(MyError.FILE_NOT_EXIST.code,MyError.FILE_NOT_EXIST.msg,null);
                callback.response(requestCode,result);
            }

        }catch(Exception e){
            // Any exception is logged, and the callback is called with a SERVER_ERROR result so
            // the caller still gets a reply in that case.
            e.printStackTrace();
            L.e("upload",e.getMessage());
            callback.response(requestCode, new Result<List<ServerImgVo>>(MyError.SERVER_ERROR.code, MyError.SERVER_ERROR.msg, null));
        }
  }

}
