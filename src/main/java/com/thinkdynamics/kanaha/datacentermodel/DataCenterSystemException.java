package com.thinkdynamics.kanaha.datacentermodel;

import com.thinkdynamics.kanaha.util.exception.ErrorCode;

import java.sql.SQLException;

/**
 * Unchecked exception of the data center model: a database failure, or a refusal named by an
 * error code and its arguments.
 */
public class DataCenterSystemException extends RuntimeException {

    public DataCenterSystemException(SQLException ex) {
        super(ex);
    }

    public DataCenterSystemException(ErrorCode errorCode, String argument) {
        this(errorCode, new String[] { argument });
    }

    public DataCenterSystemException(ErrorCode errorCode, String[] arguments) {
        super(errorCode + " " + String.join(", ", arguments));
    }
}
