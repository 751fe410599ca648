/*
 * Holds a snapshot of unit-test generation items grouped under string keys in a map of lists,
 * together with a name and a separate list. getCount and getList walk only the grouped map. The
 * first sums the group sizes and the second flattens every group into a fresh list, so both
 * reflect whatever map setData last installed or callers changed through getData. Each item is an
 * Info whose equality and hash rest on its id alone, and an Info may carry a CoverageData with
 * counts, rates and coverage figures. Nothing here validates or converts values, so consumers
 * parse the string fields themselves.
 */
package com.tencent.code.intel.ui.sidebar.ut.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class UTStatus {
    private String name;

    /**
     * Starts as an empty map, so before setData runs getCount returns 0 and getList returns an
     * empty list. Every list stored here must be non-null, because both methods call into each
     * value.
     */
    private HashMap<String, List<Info>> data = new HashMap<>();

    /**
     * Not read by getCount or getList, so items held here are outside the totals those methods
     * report.
     */
    private ArrayList<Info> ast_go;

    /**
     * Adds up the sizes of all groups, e.g. groups of 2 and 3 items give 5. An item present in two
     * groups is counted twice, because no set is involved.
     */
    public int getCount() {
        int result = 0;
        for (var entry : data.entrySet()) {
            result += entry.getValue().size();
        }
        return result;
    }

    /**
     * Copies every group into a new list on each call, so changing the result never touches data.
     * Group order follows HashMap iteration and is not defined, while the order within each group
     * is kept.
     */
    public ArrayList<Info> getList() {
        var result = new ArrayList<Info>();
        for (var entry : data.entrySet()) {
            result.addAll(entry.getValue());
        }
        return result;
    }


    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the map itself, not its contents. Passing null would make getCount and getList
     * throw on their next call.
     */
    public void setData(HashMap<String, List<Info>> data) {
        this.data = data;
    }

    public void setAst_go(ArrayList<Info> ast_go) {
        this.ast_go = ast_go;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live map, so edits made through it change what getCount and getList report.
     */
    public HashMap<String, List<Info>> getData() {
        return data;
    }

    public ArrayList<Info> getAst_go() {
        return ast_go;
    }

    /**
     * One generation item. Every field except coverage_data is a plain string, so numeric values
     * such as progress_percentage, ret_code or pid arrive as text and must be parsed by whoever
     * reads them.
     */
    public static class Info {
        private String id;
        private String task_id;
        private String project_name;
        private String project_path;
        private String path;
        private String type;
        private String scene;
        private String src_file;
        private String lang;
        private String test_file;
        private String generated_file;
        private String generated_report;
        private String create_at;
        private String start_at;
        private String generate_date;
        private String generate_time;
        private String evaluation_time;
        /**
         * GenerateProgressFileItemPanel parses this after removing '%', e.g. "45%" becomes 45, and
         * it treats an empty string as 0.
         */
        private String progress_percentage;
        private String error_msg;
        private String ret_code;
        private String pid;
        private String user;
        private String status;
        private String request_id;
        private String model;
        private String line_range;
        private String glob_config;
        private String code_tmp_file;
        private String appraise;
        /**
         * Stays null until set, so readers must check it before use.
         */
        private CoverageData coverage_data;

        /**
         * Two items are equal when their ids match, whatever their other fields hold, so a list or
         * set treats a refreshed copy with the same id as the same entry. The compared item's id
         * must be non-null, since equals is called on it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Info that = (Info) o;
            return that.getId().equals(this.getId());
        }

        /**
         * Hashes only the id, which keeps it consistent with equals; a null id hashes to 0 through
         * Objects.hashCode.
         */
        @Override
        public int hashCode() {
            return Objects.hashCode(getId());
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public void setProject_name(String project_name) {
            this.project_name = project_name;
        }

        public void setProject_path(String project_path) {
            this.project_path = project_path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }

        public void setSrc_file(String src_file) {
            this.src_file = src_file;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setTest_file(String test_file) {
            this.test_file = test_file;
        }

        public void setGenerated_file(String generated_file) {
            this.generated_file = generated_file;
        }

        public void setGenerated_report(String generated_report) {
            this.generated_report = generated_report;
        }

        public void setCreate_at(String create_at) {
            this.create_at = create_at;
        }

        public void setStart_at(String start_at) {
            this.start_at = start_at;
        }

        public void setGenerate_date(String generate_date) {
            this.generate_date = generate_date;
        }

        public void setGenerate_time(String generate_time) {
            this.generate_time = generate_time;
        }

        public void setEvaluation_time(String evaluation_time) {
            this.evaluation_time = evaluation_time;
        }

        public void setProgress_percentage(String progress_percentage) {
            this.progress_percentage = progress_percentage;
        }

        public void setError_msg(String error_msg) {
            this.error_msg = error_msg;
        }

        public void setRet_code(String ret_code) {
            this.ret_code = ret_code;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setRequest_id(String request_id) {
            this.request_id = request_id;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setLine_range(String line_range) {
            this.line_range = line_range;
        }

        public void setGlob_config(String glob_config) {
            this.glob_config = glob_config;
        }

        public void setCode_tmp_file(String code_tmp_file) {
            this.code_tmp_file = code_tmp_file;
        }

        public void setAppraise(String appraise) {
            this.appraise = appraise;
        }

        public void setCoverage_data(CoverageData coverage_data) {
            this.coverage_data = coverage_data;
        }

        public String getId() {
            return id;
        }

        public String getTask_id() {
            return task_id;
        }

        public String getProject_name() {
            return project_name;
        }

        public String getProject_path() {
            return project_path;
        }

        public String getPath() {
            return path;
        }

        public String getType() {
            return type;
        }

        public String getScene() {
            return scene;
        }

        public String getSrc_file() {
            return src_file;
        }

        public String getLang() {
            return lang;
        }

        public String getTest_file() {
            return test_file;
        }

        public String getGenerated_file() {
            return generated_file;
        }

        public String getGenerated_report() {
            return generated_report;
        }

        public String getCreate_at() {
            return create_at;
        }

        public String getStart_at() {
            return start_at;
        }

        public String getGenerate_date() {
            return generate_date;
        }

        public String getGenerate_time() {
            return generate_time;
        }

        public String getEvaluation_time() {
            return evaluation_time;
        }

        public String getProgress_percentage() {
            return progress_percentage;
        }

        public String getError_msg() {
            return error_msg;
        }

        public String getRet_code() {
            return ret_code;
        }

        public String getPid() {
            return pid;
        }

        public String getUser() {
            return user;
        }

        public String getStatus() {
            return status;
        }

        public String getRequest_id() {
            return request_id;
        }

        public String getModel() {
            return model;
        }

        public String getLine_range() {
            return line_range;
        }

        public String getGlob_config() {
            return glob_config;
        }

        public String getCode_tmp_file() {
            return code_tmp_file;
        }

        public String getAppraise() {
            return appraise;
        }

        public CoverageData getCoverage_data() {
            return coverage_data;
        }

        /**
         * Test outcome figures for an item. total_case_num and case_build_pass_num are ints and
         * both coverage values are floats, so when unset they read 0 and 0.0, whereas the string
         * fields read null. Callers must handle both kinds of default.
         */
        public static class CoverageData {
            private String total_func_num;
            private int total_case_num;
            private String case_generate_rate;
            private int case_build_pass_num;
            private String case_build_pass_rate;
            private String case_run_pass_num;
            private String case_run_pass_rate;
            private float build_passed_function_line_coverage;
            private float run_passed_function_line_coverage;

            public void setTotal_func_num(String total_func_num) {
                this.total_func_num = total_func_num;
            }

            public void setTotal_case_num(int total_case_num) {
                this.total_case_num = total_case_num;
            }

            public void setCase_generate_rate(String case_generate_rate) {
                this.case_generate_rate = case_generate_rate;
            }

            public void setCase_build_pass_num(int case_build_pass_num) {
                this.case_build_pass_num = case_build_pass_num;
            }

            public void setCase_build_pass_rate(String case_build_pass_rate) {
                this.case_build_pass_rate = case_build_pass_rate;
            }

            public void setCase_run_pass_num(String case_run_pass_num) {
                this.case_run_pass_num = case_run_pass_num;
            }

            public void setCase_run_pass_rate(String case_run_pass_rate) {
                this.case_run_pass_rate = case_run_pass_rate;
            }

            public void setBuild_passed_function_line_coverage(float build_passed_function_line_coverage) {
                this.build_passed_function_line_coverage = build_passed_function_line_coverage;
            }

            public void setRun_passed_function_line_coverage(float run_passed_function_line_coverage) {
                this.run_passed_function_line_coverage = run_passed_function_line_coverage;
            }

            public String getTotal_func_num() {
                return total_func_num;
            }

            public int getTotal_case_num() {
                return total_case_num;
            }

            public String getCase_generate_rate() {
                return case_generate_rate;
            }

            public int getCase_build_pass_num() {
                return case_build_pass_num;
            }

            public String getCase_build_pass_rate() {
                return case_build_pass_rate;
            }

            public String getCase_run_pass_num() {
                return case_run_pass_num;
            }

            public String getCase_run_pass_rate() {
                return case_run_pass_rate;
            }

            public float getBuild_passed_function_line_coverage() {
                return build_passed_function_line_coverage;
            }

            public float getRun_passed_function_line_coverage() {
                return run_passed_function_line_coverage;
            }
        }
    }
}
