/*
 * Spring service for notice records that runs named queries from the UserNotice namespace through
 * the inherited query-key helpers. One call updates a notice's hit count from a parameter map, and
 * the other selects the top-notice rows.
 */
package com.evlanor.fm.usernotice;

import com.evlanor.fm.common.DefaultService;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("userNoticeService")
public class UserNoticeService extends DefaultService implements Serializable {

    private static final long serialVersionUID = 1l;
    @Override
    protected String getNameSpace() {
        return "com.evlanor.fm.usernotice.UserNotice";
    }

    public int increaseHits(Map param) throws Exception {
        return updateByQueryKey("increase_FM_NOTICE_HITS", param);
    }

    public List<Map> getTopNoticeList() throws Exception {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // The empty map means the top-notice query runs with no filter values from the caller.
        return super.selectListByQueryKey("top_noticeList", paramMap);
    }
}
