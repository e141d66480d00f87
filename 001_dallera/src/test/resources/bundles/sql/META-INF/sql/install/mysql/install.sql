insert into MISSING_MYSQL values (1);
