package com.quarino.javabean;

import java.util.List;

/**
 * A page of the users someone follows; the rows are those of FensiListBean.
 */
public class GuanzhuListBean {
    private String message;
    private List<BodyBean> body;

    public String getMessage() {
        return message;
    }

    public List<BodyBean> getBody() {
        return body;
    }

    public static class BodyBean extends FensiListBean.BodyBean {
    }
}
