/*
 * Callback whose OnSuccess the edit screens use to finish once the inherited saveConsumption
 * overload succeeds.
 */
package nl.almelin.eetmeter.activities.consumptionedit;

public interface IConsumptionSavedHandler {
    void OnSuccess();
}
