/*
 * Holds one tag, its id and text, and a list of SonTag children, each with its own id, text and
 * tag_pid. Nothing in the code links a child's tag_pid to the outer tag_id.
 */
package cn.com.renrovan.beans;

import java.util.List;

public class Jyq_Tag {
    private String tag_id = "";
    private String tag_text = "";
    /**
     * Has no initializer, so getSonTag returns null until setSonTag is called. The setter keeps
     * the caller's list reference without copying it.
     */
    private List<SonTag> sonTag;

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getTag_text() {
        return tag_text;
    }

    public void setTag_text(String tag_text) {
        this.tag_text = tag_text;
    }

    public List<SonTag> getSonTag() {
        return sonTag;
    }

    public void setSonTag(List<SonTag> sonTag) {
        this.sonTag = sonTag;
    }

    /**
     * Is an inner class, not a static one, so each instance needs an enclosing Jyq_Tag and is
     * created with outer.new SonTag().
     */
    public class SonTag {
        private String tag_text = "";
        private String tag_id = "";
        private String tag_pid = "";

        public String getTag_text() {
            return tag_text;
        }

        public void setTag_text(String tag_text) {
            this.tag_text = tag_text;
        }

        public String getTag_id() {
            return tag_id;
        }

        public void setTag_id(String tag_id) {
            this.tag_id = tag_id;
        }

        public String getTag_pid() {
            return tag_pid;
        }

        public void setTag_pid(String tag_pid) {
            this.tag_pid = tag_pid;
        }
    }
}
