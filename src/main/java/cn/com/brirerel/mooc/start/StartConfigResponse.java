/*
 * StartConfig subtype that adds nothing and passes both values to the parent constructor.
 */
package cn.com.brirerel.mooc.start;

import java.util.List;

public class StartConfigResponse extends StartConfig {

    public StartConfigResponse(int code, List<StartItem> items) {
        super(code, items);
    }
}
