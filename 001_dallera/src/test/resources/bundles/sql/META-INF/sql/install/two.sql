insert into MISSING_TWO values (1);
