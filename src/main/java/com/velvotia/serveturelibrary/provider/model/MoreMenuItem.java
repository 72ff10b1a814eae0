package com.velvotia.serveturelibrary.provider.model;

/**
 * An entry of the provider's more menu, parsed from the general data "app_more_links" (keys
 * title, link, menu_type) or built for the employee portal. No menu type opens the link in the
 * flyover web view.
 */
public class MoreMenuItem {

    public enum MoreMenuType {
        EmployeePortal, BullhornTimeExpense
    }

    private String title;
    private String link;
    private MoreMenuType menuType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public MoreMenuType getMenuType() {
        return menuType;
    }

    public void setMenuType(MoreMenuType menuType) {
        this.menuType = menuType;
    }
}
