/*
 * Gathers self-test cases and manifest strings into separate lists: activities (all, exported and
 * launcher), services, receivers and providers, plus permissions, actions and categories. Each add
 * method appends as given, with no null or duplicate check, and each getter returns the live list,
 * so readers see every later add and can change the contents directly. No locking is done on any
 * list.
 */
package com.vivo.unionsdk.selftest;

import java.util.ArrayList;

public class CaseRegistry {
    private ArrayList<ActivityCase> activityCases = new ArrayList<>();
    /**
     * This list and the launcher list are filled independently of activityCases, so one activity
     * may sit in several lists.
     */
    private ArrayList<ActivityCase> exportedActivityCases = new ArrayList<>();
    private ArrayList<ActivityCase> launcherActivityCases = new ArrayList<>();
    /**
     * Services and receivers accept any SelfTestCase.
     */
    private ArrayList<SelfTestCase> serviceCases = new ArrayList<>();
    private ArrayList<SelfTestCase> receiverCases = new ArrayList<>();
    /**
     * Providers are typed as ServiceCase, unlike services and receivers.
     */
    private ArrayList<ServiceCase> providerCases = new ArrayList<>();
    /**
     * Plain string lists keep insertion order; repeated values stay repeated.
     */
    private ArrayList<String> permissions = new ArrayList<>();
    private ArrayList<String> actions = new ArrayList<>();
    private ArrayList<String> categories = new ArrayList<>();

    /**
     * ArrayList accepts null, so a null case is stored like any other.
     */
    public void addActivityCase(ActivityCase activityCase) {
        activityCases.add(activityCase);
    }

    public ArrayList<ActivityCase> getActivityCases() {
        return activityCases;
    }

    public void addExportedActivityCase(ActivityCase activityCase) {
        exportedActivityCases.add(activityCase);
    }

    public ArrayList<ActivityCase> getExportedActivityCases() {
        return exportedActivityCases;
    }

    public void addLauncherActivityCase(ActivityCase activityCase) {
        launcherActivityCases.add(activityCase);
    }

    public ArrayList<ActivityCase> getLauncherActivityCases() {
        return launcherActivityCases;
    }

    public void addServiceCase(SelfTestCase serviceCase) {
        serviceCases.add(serviceCase);
    }

    public ArrayList<SelfTestCase> getServiceCases() {
        return serviceCases;
    }

    public void addReceiverCase(SelfTestCase receiverCase) {
        receiverCases.add(receiverCase);
    }

    public ArrayList<SelfTestCase> getReceiverCases() {
        return receiverCases;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<ServiceCase> getProviderCases() {
        return providerCases;
    }

    public void addProviderCase(ServiceCase providerCase) {
        providerCases.add(providerCase);
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public void addAction(String action) {
        actions.add(action);
    }

    public ArrayList<String> getActions() {
        return actions;
    }

    public void addCategory(String category) {
        categories.add(category);
    }

    public ArrayList<String> getCategories() {
        return categories;
    }
}
