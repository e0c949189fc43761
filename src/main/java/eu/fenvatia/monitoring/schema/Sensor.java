/*
 * Describes one configured check: its triggers, scheduling values and the statuses produced from
 * them. refreshStatus evaluates the triggers in list order, keeps the highest level, collects the
 * triggers that did not report OK and stops early at Fatal; it then moves the old current status
 * into previousStatus. interval, reminderInterval, minReportLevel and previousAlertStatus are only
 * stored here for callers. parentGroup is kept out of JSON and is set when the sensor is added to
 * a SensorList.
 */
package eu.fenvatia.monitoring.schema;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties("parentGroup")
public class Sensor 
{
    private boolean enabled = true;
    private String caption = null;
    private String category = null;
    private String name = null;
    
    private long interval = 60; //minimum sensor check interval
    private long reminderInterval = 0; //minimum interval to re-report this check

    private MonitoringStatus currentStatus = null; //member variable is going to get overwritten at some point
    private MonitoringStatus previousAlertStatus = null; //member variable is going to get overwritten at some point
    private MonitoringStatus previousStatus = null;

    private EscalationLevel minReportLevel = EscalationLevel.Warn;
    
    private ArrayList<Trigger> triggers = new ArrayList<Trigger>();

    private SensorGroup parentGroup = null;
    
    private HashMap<String, String> extendedProperties = new HashMap<String, String>();
    
    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCurrentStatus(MonitoringStatus currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Trigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(ArrayList<Trigger> triggers) {
        this.triggers = triggers;
    }
        
    /**
     * Example: triggers returning Warn, OK and Error give level Error, with the first and third
     * triggers listed. A ConfigError result (-1000) never raises the level above OK, but its
     * trigger is still listed because it is not OK.
     */
    public MonitoringStatus refreshStatus()
    {
        MonitoringStatus ret = new MonitoringStatus();
        EscalationLevel level;
        // Starts from OK, the default of a new MonitoringStatus, so an empty trigger list yields
        // OK.
        for ( Trigger trigger : getTriggers() )
        {
            level = trigger.getEffectiveEscalationLevel();
            if ( level.getValue() > ret.getEscalationLevel().getValue() ) ret.setEscalationLevel(level);
            if ( level != EscalationLevel.OK ) 
            {
                ret.getTriggers().add(trigger);
            }
            
            // Triggers after this break are neither evaluated nor added to the status.
            if ( ret.getEscalationLevel() == EscalationLevel.Fatal )
            {
                //skip expensive, pointless and time-consuming checks, if
                //the sensor already evaluates with most prioritized escalation level
                break;
            }
        }
        
        // The status points back at this sensor, which MonitoringStatus leaves out of its JSON.
        ret.setSensor(this);
        // previousStatus must take the old currentStatus before it is replaced; after the first
        // call it stays null unless setCurrentStatus was used earlier.
        previousStatus = currentStatus;
        currentStatus = ret;
        
        return ret;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public MonitoringStatus getCurrentStatus() {
        return currentStatus;
    }

    public long getReminderInterval() {
        return reminderInterval;
    }

    public void setReminderInterval(long reminderInterval) {
        this.reminderInterval = reminderInterval;
    }

    public EscalationLevel getMinReportLevel() {
        return minReportLevel;
    }

    public void setMinReportLevel(EscalationLevel minReportLevel) {
        this.minReportLevel = minReportLevel;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public MonitoringStatus getPreviousStatus() {
        return previousStatus;
    }

    public void setPreviousStatus(MonitoringStatus previousStatus) {
        this.previousStatus = previousStatus;
    }

    public MonitoringStatus getPreviousAlertStatus() {
        return previousAlertStatus;
    }

    public void setPreviousAlertStatus(MonitoringStatus previousAlertStatus) {
        this.previousAlertStatus = previousAlertStatus;
    }

    public SensorGroup getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(SensorGroup parentGroup) {
        this.parentGroup = parentGroup;
    }

    public HashMap<String, String> getExtendedProperties() {
        return extendedProperties;
    }

    public void setExtendedProperties(HashMap<String, String> extendedProperties) {
        this.extendedProperties = extendedProperties;
    }
}
