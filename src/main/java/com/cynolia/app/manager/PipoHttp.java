/*
 * Sends a RequestParam through HttpHelper as a GET or POST and returns the response body as a
 * String. Parameter pairs become a map, and any exception yields null instead of being thrown.
 */
package com.cynolia.app.manager;

import com.cynolia.app.model.param.RequestParam;
import com.cynolia.app.util.HttpHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PipoHttp {
    static String TAG = "PipoHttp";

    public static final int POST = 1;
    public static final int GET = 2;

    private String mHeaderName = "User-Agent";

    private String mHeaderValue = "Mozilla/5.0 (Windows NT 6.1; WOW64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.137 Safari/537.36 LBBROWSER";

    public PipoHttp() {
        super();
    }

    public String Connection(RequestParam param) throws IOException {
        String result = null;
        try {
            // 所连接的URL
            final String url = param.getUrl();

            final String[] keys = param.getKeys();
            final String[] values = param.getValues();

            final Map<String, String> parament = new HashMap<String, String>();
            // Pairs with a null value are left out, and a repeated key keeps its last value. keys
            // and values must each hold at least getLength() entries.
            for (int i = 0; i < param.getLength(); i++) {
                if (values[i] != null)
                    parament.put(keys[i], values[i]);
            }

            // Any mode other than RequestParam.GET is sent as POST.
            if (param.getConnectionMode() == RequestParam.GET)
                result = HttpHelper.Get(url, parament);
            else
                result = HttpHelper.Post(url, parament);
        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }
}
