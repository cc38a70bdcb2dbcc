/*
 * Two lookup tables for reaching the agency responsible for a subway line. lineAgencyMap turns a
 * line code into an agency name, and agencyContactMap turns that name into an AgencyContact with a
 * main and a backup phone. A lookup takes two steps, getAgencyName then getContact. An unknown key
 * at either step gives null.
 */
package app.model;

import java.util.HashMap;

public class TransitAgencies {

    /**
     * Public, static and not final. The maps take these values as keys when they are built, so a
     * value reassigned afterwards no longer matches the keys of maps built earlier.
     */
    public static String seoulTransitAgency = "서울교통공사";
    public static String railPoliceAgency = "철도특별사법경찰대";
    public static String incheonAgency = "인천교통공사";
    public static String metro9Agency = "메트로9";
    public static String renbevanAgency = "한국철도공사";
    public static String emergency112Agency = "112신고센터";

    public final HashMap lineAgencyMap;
    public final HashMap agencyContactMap;

    public TransitAgencies() {
        lineAgencyMap = new HashMap() {
            {
                // Line codes are strings and include letters: "5" gives seoulTransitAgency, and
                // "I1" gives incheonAgency.
                put("1", renbevanAgency);
                put("2", seoulTransitAgency);
                put("3", renbevanAgency);
                put("4", renbevanAgency);
                put("5", seoulTransitAgency);
                put("6", seoulTransitAgency);
                put("7", seoulTransitAgency);
                put("8", seoulTransitAgency);
                put("9", metro9Agency);
                put("K", renbevanAgency);
                put("KK", renbevanAgency);
                put("G", renbevanAgency);
                put("B", renbevanAgency);
                put("U", renbevanAgency);
                put("I1", incheonAgency);
                put("I2", incheonAgency);
            }
        };

        // emergency112Agency and railPoliceAgency have contacts, but no line code maps to them, so
        // they are reached only by passing their names to getContact directly.
        agencyContactMap = new HashMap() {
            {
                put(seoulTransitAgency, new AgencyContact(seoulTransitAgency, "1577-1234", "1577-1234"));
                put(renbevanAgency, new AgencyContact(renbevanAgency, "1544-7788", "1544-7769"));
                put(incheonAgency, new AgencyContact(incheonAgency, "1899-4446", "1899-4446"));
                put(metro9Agency, new AgencyContact(metro9Agency, "02-2656-0009", "1544-4009"));
                put(emergency112Agency, new AgencyContact(emergency112Agency, "112", "112"));
                put(railPoliceAgency, new AgencyContact(railPoliceAgency, "1588-7722", "#1110-1110"));
            }
        };
    }

    /**
     * The key is an agency name despite the parameter name; passing a line code such as "2"
     * returns null.
     */
    public AgencyContact getContact(String line){
        return (AgencyContact) agencyContactMap.get(line);
    }

    public String getAgencyName(String lineCode){
        return (String) lineAgencyMap.get(lineCode);
    }

    /**
     * An inner class, not a static one, so each contact belongs to a TransitAgencies instance and
     * cannot be built without one.
     */
    public class AgencyContact{
        public final String name;
        public final String phone;
        public final String backupPhone;

        public AgencyContact(String name, String phone, String backupPhone){
            this.name = name;
            this.phone = phone;
            this.backupPhone = backupPhone;
        }

        public String getPhone(){
            return phone;
        }

        /**
         * For three of the six agencies the backup number equals the main one.
         */
        public String getBackupPhone(){
            return backupPhone;
        }
    }
}
