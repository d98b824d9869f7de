/*
 * Holds the app mode reply as fields filled by name. ModelDialog uses the entries only when
 * isSuccess is true. It appends items to its list and, on a click, takes domainname from the
 * chosen entry as the new base URL.
 */
package com.jalridor.pos_terminal.log.bean;

import java.util.List;

public class EmptyResponse {

    /**
     * status : success
     * isSuccess : true
     */

    private String status;
    private boolean isSuccess;
    /**
     * Null when the reply has no items, a case ModelDialog checks for.
     */
    private List<ModelEntity> items;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public List<ModelEntity> getItems() {
        return items;
    }

    public void setItems(List<ModelEntity> items) {
        this.items = items;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing EmptyResponse.
     * ModelDialog itself reads only domainname.
     */
    public class ModelEntity {
        private String modename;
        private String modetype;
        private String domainname;

        public String getModename() {
            return modename;
        }

        public void setModename(String modename) {
            this.modename = modename;
        }

        public String getModetype() {
            return modetype;
        }

        public void setModetype(String modetype) {
            this.modetype = modetype;
        }

        public String getDomainname() {
            return domainname;
        }

        public void setDomainname(String domainname) {
            this.domainname = domainname;
        }
    }
}
