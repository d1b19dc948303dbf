/*
 * Uploads local files, together with the shared public request parameters, to a URL as one
 * multipart form POST. The call blocks on OkHttp's synchronous execute until the reply arrives.
 * Paths are deduplicated and files that don't exist are dropped. The response body text, or an
 * error signal, goes to the caller's callback.
 */
package com.quadevio.aijiaxiaomei.data.http;

import com.quadevio.aijiaxiaomei.util.L;
import com.quadevio.aijiaxiaomei.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FileUploadUtil {
    public interface ResponseCallback {
        void response(String response);
        void onError();
    }

    public static void uploadFile(String url,String serverFileName, List<String> filePaths,MediaType mediaType,ResponseCallback callback){
        try{
            OkHttpClient httpClient = new OkHttpClient.Builder().build();
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            // The HashSet drops repeated paths, so a file listed twice is sent once. A set has no
            // fixed order, so the parts may not follow the order of filePaths.
            Set<String> set = new HashSet<>();
            for (String filePath:filePaths){
                set.add(filePath);
            }

            for (String localFileName:set){
                File file = new File(localFileName);
                // A missing path is skipped silently. If no path exists, the request still goes
                // out with only the public parameters.
                if (file.exists()){
                    builder.addFormDataPart(serverFileName, file.getName(), RequestBody.create(mediaType, file));
                }
            }

            // The public parameters are added after the file parts, as plain text form fields.
            Map map = StringUtils.getRequestPublicParams();
            Set<Map.Entry<String, String>> set1 = map.entrySet();
            for (Map.Entry<String,String> entry:set1){
                builder.addFormDataPart(entry.getKey(),entry.getValue());
            }
            MultipartBody multipartBody = builder.build();

            Request.Builder builder1 = new Request.Builder().url(url);
            Request request = builder1.post(multipartBody).build();

            Response response = httpClient.newCall(request).execute();
            callback.response(response.body().string());
        }catch (IOException e){
            callback.onError();
            L.e("upload",e.getMessage());
        }
    }
}
